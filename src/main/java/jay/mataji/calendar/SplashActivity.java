/*
 * Shows a splash screen, then sends the user to date setup or to the date-lock calendar, depending
 * on whether a date password is stored under "password" in the "PREFS" preferences. Before the
 * animations start it begins loading an interstitial ad into a static field that the add-items
 * screen reads later, and it creates several directories on external storage. The logo plays the
 * anti-rotation, then the rotation, then a fade. Each step is started from the end callback of the
 * one before, and the last callback also decides where to go next.
 */
package jay.mataji.calendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import unnamed.BaseActivity;

public class SplashActivity extends BaseActivity {
	/**
	 * Static so that a later screen can show the ad once it has loaded. Each new SplashActivity
	 * replaces it.
	 */
	public static InterstitialAd interstitialAd;
	/**
	 * An empty string means no date has been saved yet, because "" is the default passed to
	 * getString.
	 */
	String password;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Loading starts first, so the ad has the whole splash sequence to arrive.
        loadInterstitialAd();

        File videoNomedia = new File("/sdcard/myvideo/video/.nomedia.dd/");
        File imagenomedia = new File("/sdcard/myvideo/image/.nomedia.dd/");
        File audionomedia = new File("/sdcard/myvideo/audio/.nomedia.dd/");
        File  nomedia = new File("/sdcard/calendar/");

        // mkdirs also creates missing parents and returns false, without throwing, when a
        // directory already exists or cannot be made. Every result here is ignored.
        videoNomedia.mkdirs();
        imagenomedia.mkdirs();
        audionomedia.mkdirs();
        nomedia.mkdirs();

        
        
        SharedPreferences pref = getSharedPreferences("PREFS", MODE_PRIVATE);
        password = pref.getString("password", "");

        final ImageView imageView = findViewById(R.id.imageView);

        // Create animation
        final Animation rotateAnimation = AnimationUtils.loadAnimation(
                getBaseContext(), R.anim.rotate);
        final Animation antirotateAnimation = AnimationUtils.loadAnimation(
                getBaseContext(), R.anim.antirotate);
        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(
                getBaseContext(), R.anim.abc_fade_out);



        // Only the anti-rotation is started directly. The listeners below chain the rotation and
        // the fade from each end callback.
        imageView.startAnimation(antirotateAnimation);

        antirotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation arg0) {

            }

            public void onAnimationRepeat(Animation arg0) {

            }

            public void onAnimationEnd(Animation arg0) {

                imageView.startAnimation(rotateAnimation);

            }
        });

        // rotate animation complete

        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation arg0) {

            }

            public void onAnimationRepeat(Animation arg0) {

            }

            public void onAnimationEnd(Animation arg0) {

                // The fade is started but the activity finishes straight after, so the next screen
                // is chosen whether or not the fade is visible.
                imageView.startAnimation(fadeOutAnimation);


                finish();

                // no saved date password yet: let the user pick one
                if(password.equals("")) {

                    startActivity(new Intent(getApplicationContext(), SetDate.class));
                }
                else{

                    startActivity(new Intent(getApplicationContext(), Clock.class));
                }


                finish();
                // Applying the slide transition after finish makes it animate the hand-off to the
                // chosen screen.
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

            }
        });





	}


	
	
	
	
	
	private void loadInterstitialAd(){

		AdRequest adRequest = new AdRequest.Builder().build();


		// A fresh ad object and unit id are set up on every create before the request is sent.
		interstitialAd = new InterstitialAd(this);
		// Defined in res/values/strings.xml
		interstitialAd.setAdUnitId( getString(R.string.google_interstitial_full));



		interstitialAd.loadAd(adRequest);

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdClosed() {
				// Reloading with the same request on close leaves a new ad ready for the next
				// isLoaded check elsewhere.
				interstitialAd.loadAd(adRequest);
			}
		});

	}
	
	
}
