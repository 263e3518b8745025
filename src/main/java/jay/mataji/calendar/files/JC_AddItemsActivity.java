/*
 * Menu for adding items to one vault folder, named by the INTENT_FOLDER_NAME extra. Four buttons
 * open the gallery picker with GALLERY_TYPE 0 to 3 (picture, video, audio, file), two open the
 * camera for a photo or a video, and one opens the text note editor. Every launch uses request
 * code 98765. A camera capture is written to the external cache first, and mediaFileName and
 * mediaFilePath carry its name and path from launch to result, even across recreation. On each
 * result the capture is copied into "<cache>/<folder>", and then a local refresh broadcast is
 * sent. The screen also shows the interstitial preloaded by the splash screen and closes on the
 * local close broadcast.
 */
package jay.mataji.calendar.files;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;

import jay.mataji.calendar.R;
import jay.mataji.calendar.SplashActivity;

import unnamed.ItemActionListener;
import android.support.v4.content.LocalBroadcastManager;

public class JC_AddItemsActivity extends Activity implements View.OnClickListener,ItemActionListener {

	/**
	 * Passed on to every launched screen and used as the destination folder inside the cache when
	 * a capture is copied.
	 */
	String folderName;

	// closes this screen when the local close broadcast arrives
	private BroadcastReceiver receiver = new CloseReceiver();

	/**
	 * Set only when a camera capture starts and never cleared. A later result from any screen
	 * re-runs copyToCache with the same values, which does nothing once the source has been
	 * deleted after its first copy.
	 */
	String mediaFileName = null;
	String mediaFilePath = null;

	ImageView galleryPictureButton;
	ImageView galleryVideoButton;
	ImageView cameraPictureButton;
	ImageView cameraVideoButton;
	ImageView galleryAudioButton;
	ImageView galleryFileButton;
	ImageView createFileButton;


		AdView adView;

		

	
	@Override
	public void onClick(View view) {

		switch (view.getId()) {


		case R.id.btnGalleryPicture:
			Intent galleryPictureIntent = new Intent(JC_AddItemsActivity.this,
					JC_GalleryActivity.class);
			galleryPictureIntent.putExtra("GALLERY_TYPE", 0);
			galleryPictureIntent.putExtra("INTENT_FOLDER_NAME", folderName);
			// Every launch shares this request code, and onActivityResult checks neither the code
			// nor the result code.
			startActivityForResult(galleryPictureIntent, 98765);
			break;

			case R.id.btnGalleryVideo:
			Intent galleryVideoIntent = new Intent(JC_AddItemsActivity.this,
					JC_GalleryActivity.class);
			galleryVideoIntent.putExtra("GALLERY_TYPE", 1);
			galleryVideoIntent.putExtra("INTENT_FOLDER_NAME", folderName);
			startActivityForResult(galleryVideoIntent, 98765);
			break;

			case R.id.btnCameraPicture:
			launchImageCapture(0);
			break;

		case R.id.btnCameraVideo:
			launchVideoCapture(1);
			break;

		case R.id.btnGalleryAudio:
			Intent galleryAudioIntent = new Intent(JC_AddItemsActivity.this,
					JC_GalleryActivity.class);
			galleryAudioIntent.putExtra("GALLERY_TYPE", 2);
			galleryAudioIntent.putExtra("INTENT_FOLDER_NAME", folderName);
			startActivityForResult(galleryAudioIntent, 98765);
			break;

		case R.id.btnGalleryFile:
			Intent galleryFileIntent = new Intent(JC_AddItemsActivity.this,
					JC_GalleryActivity.class);
			galleryFileIntent.putExtra("GALLERY_TYPE", 3);
			galleryFileIntent.putExtra("INTENT_FOLDER_NAME", folderName);
			startActivityForResult(galleryFileIntent, 98765);
			break;

		case R.id.btnCreateFile:
			Intent createFileIntent = new Intent(JC_AddItemsActivity.this,
					CreateFileActivity.class);
			createFileIntent.putExtra("INTENT_FOLDER_NAME", folderName);
			startActivityForResult(createFileIntent, 98765);
			break;
		}
	}

	private void launchVideoCapture(int type) {

		// On a device with no camera the tap does nothing and shows no message.
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_ANY)) {
			Intent intent = null;

				intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				// The name has the form "data_<current millis>.mp4", so captures made at different
				// times do not collide in the folder.
				mediaFileName = "data_" + Calendar.getInstance().getTimeInMillis()
						+ ".mp4";

			File file = new File(getExternalCacheDir().getAbsolutePath()
					+ File.separator + mediaFileName);
			mediaFilePath = file.getAbsolutePath();
			Uri mediaFileUri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				mediaFileUri = FileProvider.getUriForFile(this, getString(R.string.app_id_string), file);
			else
			 mediaFileUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaFileUri);

			startActivityForResult(intent, 98765);
		}
	}

	private void launchImageCapture(int type) {

		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_ANY)) {
			Intent intent = null;

			// Only type 0 starts a capture; any other value returns without doing anything.
			if (type == 0)
				try {

					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					mediaFileName = "data_" + Calendar.getInstance().getTimeInMillis()
							+ ".jpeg";

					File file = new File(getExternalCacheDir().getAbsolutePath()
							+ File.separator + mediaFileName);
					mediaFilePath = file.getAbsolutePath();
					Uri mediaFileUri;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						mediaFileUri = FileProvider.getUriForFile(this, getString(R.string.app_id_string), file);
					else
						mediaFileUri = Uri.fromFile(file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaFileUri);

					startActivityForResult(intent, 98765);
				} catch(Exception e){
					e.printStackTrace();
					Log.e("exceptioncamera","exceptioncamera");
				}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for cancelled captures too. In that case the file usually does not exist, and
		// copyToCache skips it.
		if (mediaFilePath != null) {
			File file = new File(mediaFilePath);
			copyToCache(file);
		}
		// Sent after the copy, so anything listening for the refresh sees the new file.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
				"LOCAL_BROADCAST_MANAGER_INTENT_REFRESH_ADAPTER"));

	}

	// Moves the captured file from the external cache into the folder in the app cache
	private void copyToCache(File inputFile) {
		// The destination is cache/<folderName>/<mediaFileName>. The folder must already exist, or
		// opening the output fails and the user is told.
		File file = new File(getCacheDir() + File.separator + folderName
				+ File.separator + mediaFileName);
		// Skips a missing source. It also skips when source and destination are the same path,
		// because opening the output first would truncate the very file being read.
		if (inputFile.exists()
				&& !inputFile.getAbsolutePath().equals(file.getAbsolutePath())) {
			// try-with-resources closes both channels even when the transfer throws.
			try (FileChannel src = new FileInputStream(inputFile).getChannel();
					FileChannel dst = new FileOutputStream(file).getChannel()) {
				if (src != null) {
					dst.transferFrom(src, 0, src.size());
				}
				// The source is deleted only when the transfer finished without an exception, so a
				// failed copy leaves the capture in the external cache.
				inputFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.file_not_saved), Toast.LENGTH_SHORT).show();
			}
		}
	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_items);

		AdRequest adRequest = new AdRequest.Builder()
	        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
	        .build();
		  adView = new AdView(this);
		  adView.setAdSize(AdSize.SMART_BANNER);
		  adView = findViewById(R.id.gbanneritems);	  
		  adView.loadAd(adRequest);

		  // Shows the ad only once it has loaded; the splash screen's listener then starts loading
		  // the next one after this one is closed.
		  if(SplashActivity.interstitialAd != null && SplashActivity.interstitialAd.isLoaded()) {

			  SplashActivity.interstitialAd.show();

		  }

		folderName = getIntent().getStringExtra("INTENT_FOLDER_NAME");
		// A capture started before the system destroyed this screen still arrives in
		// onActivityResult, which needs its file.
		if (savedInstanceState != null) {
			mediaFileName = savedInstanceState.getString("mediaFileName");
			mediaFilePath = savedInstanceState.getString("mediaFilePath");
		}
		Log.e("JC_AddItemsActivity", "FolderName: " + folderName);

		galleryPictureButton = findViewById(R.id.btnGalleryPicture);
		galleryPictureButton.setOnClickListener(this);
		galleryVideoButton = findViewById(R.id.btnGalleryVideo);
		galleryVideoButton.setOnClickListener(this);
		cameraPictureButton = findViewById(R.id.btnCameraPicture);
		cameraPictureButton.setOnClickListener(this);
		cameraVideoButton = findViewById(R.id.btnCameraVideo);
		cameraVideoButton.setOnClickListener(this);
		galleryAudioButton = findViewById(R.id.btnGalleryAudio);
		galleryAudioButton.setOnClickListener(this);
		galleryFileButton = findViewById(R.id.btnGalleryFile);
		galleryFileButton.setOnClickListener(this);
		createFileButton = findViewById(R.id.btnCreateFile);
		createFileButton.setOnClickListener(this);
		
		findViewById(R.id.imgBack).setOnClickListener(new BackClickListener());

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both values are saved, so a capture result that arrives after recreation can still find
		// its file.
		outState.putString("mediaFileName", mediaFileName);
		outState.putString("mediaFilePath", mediaFilePath);
	}

	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();

		}


	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onResume; after this the close broadcast no longer
		// reaches this screen.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Any local broadcast with this action finishes the screen while it is registered.
		LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("LOCAL_BROADCAST_MANAGER_INTENT"));
	}
	class CloseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("AccelerometerService","JC_AddItemsActivity Finished" );
			finish();
		}
	}
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		}

	@Override
	public void onItemAction(int actionType, String itemID) {
	}
}
