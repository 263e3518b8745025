package jay.mataji.calendar.files;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jay.mataji.calendar.R;
import jay.mataji.calendar.SetDate;

import android.support.v4.content.LocalBroadcastManager;
import unnamed.ItemActionListener;

/**
 * Activity class for showing settings screen
 */
public class JC_SettingsActivity extends Activity implements View.OnClickListener, ItemActionListener {

    ImageView shareButton, moreAppsButton;
    boolean fromLockApps;
    AdView adBanner;
    /**
     * BroadcastReceiver used to close this activity on the local broadcast.
     */
    private BroadcastReceiver finishReceiver = new FinishReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

        adBanner = new AdView(this);
        adBanner.setAdSize(AdSize.SMART_BANNER);

        adBanner = this.findViewById(R.id.gbannersetting);
        adBanner.loadAd(adRequest);

        //Share Button
        shareButton = this.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            /*
             * Share button that can be used to share the content of the activity to other apps using intents
             * */
            @Override
            public void onClick(View v)
            {
                // Shares only a text line whose store link is built from this app's package name,
                // so the link follows the package the app is installed under.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject/Title");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        " Calendar Vault – Photo Video Audio Locker : https://play.google.com/store/apps/details?id="
                                + getPackageName());
                startActivity(Intent.createChooser(sendIntent, "Choose sharing method"));
            }
        });

        //MoreApps Button
        moreAppsButton = this.findViewById(R.id.btnMoreApp);
        moreAppsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
            }
        });

        // The font file name comes from a string resource and is loaded from assets;
        // createFromAsset throws if that asset is missing.
        Typeface face = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        ((TextView)findViewById(R.id.txtTittle)).setTypeface(face);

        fromLockApps = getIntent().getBooleanExtra("INTENT_OPEN_SETTINGS_FROM_LOCK_APPS ", false);
        findViewById(R.id.btnChangePassword).setOnClickListener(this);
        findViewById(R.id.btnUninstallProtection).setOnClickListener(this);
        findViewById(R.id.btnRateThisApp).setOnClickListener(this);
        findViewById(R.id.imgInfo).setOnClickListener(this);

        // Back uses its own listener rather than this activity's onClick, so it is not handled in
        // the switch below.
        findViewById(R.id.imgBack).setOnClickListener(new BackClickListener());
    }

    /*
    * EFFECT: on back press.
    * */
    class BackClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Click listener for the different views present in the layout.
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.btnChangePassword:
                intent = new Intent(this, SetDate.class);
                startActivity(intent);
                break;
            case R.id.btnUninstallProtection:
                intent = new Intent(this, JC_UninstallProtectionActivity.class);
                startActivity(intent);
                break;
            case R.id.btnRateThisApp:
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                }
                catch (android.content.ActivityNotFoundException anfe)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;

            case R.id.imgInfo:
                intent = new Intent(this, JC_InfoActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Handling item action callback
     *
     * @param position
     * @param action
     */
    @Override
    public void onItemAction(int position, String action) {
        // Every action, empty or not, leaves the screen unchanged.
        if(action.length() > 0){
            if(action.equals("OPEN_INTENT")){
                // No action is taken here
            }
        }
    }

    /**
     * Handling the activity result from other launching activities.
     * Stores whether the face down action closes the app, depending on
     * whether an app to open has been selected.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            // Only request 4321 is handled; other results are ignored.
            case 4321:
                // With no app stored (missing or empty), turning the phone face down closes the
                // app. Once an app is chosen, the flag is cleared.
                if(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("SHARED_PREF_SELECTED_APP_TO_OPEN", "").equals("")){
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("SHARED_FACEDOWN_ACTION_CLOSE_APP", true).apply();
                }else{
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("SHARED_FACEDOWN_ACTION_CLOSE_APP", false).apply();
                }
                break;
        }
    }

    /**
     * Called when the Acitivty is being taken from current Activity to Background
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.e("JC_SettingsActivity", "onUserLeaveHint");

    }

    /**
     * *Called when the Acitivty is being paused before being destroyed
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("JC_SettingsActivity","onPause");

    }


    /**
     * Preparing the Activity while resuming from pause state
     */
    @Override
    protected void onResume() {
        // While resumed, any "LOCAL_BROADCAST_MANAGER_INTENT" broadcast finishes this screen; the
        // receiver is released in onDestroy.
        super.onResume();
        Log.e("JC_SettingsActivity","onResume");

        //Registering the local broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("LOCAL_BROADCAST_MANAGER_INTENT"));
    }

    /**
     * Preparing the Activity to be destroyed properly
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Unregistering the local broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    /**
     * Receiver for the local broadcasts sent through the LocalBroadcastManager.
     * When called finishes this activity.
     */
    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("AccelerometerService","JC_SettingsActivity Finished");
            finish();
        }
    }
}
