/*
 * Text note editor for the vault. It can prefill the body from a file path and the title from a
 * file name passed as extras. On save it writes the body to "<title>.txt" in the app cache
 * directory, or in a subfolder of it when a folder name is given. While resumed it listens for a
 * local broadcast that closes the screen, and it stops listening when destroyed.
 */
package jay.mataji.calendar.files;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import jay.mataji.calendar.R;

import android.support.v4.content.LocalBroadcastManager;

public class CreateFileActivity extends Activity implements View.OnClickListener {

	/**
	 * Subfolder under the cache directory, taken from INTENT_FOLDER_NAME. Null means files go in
	 * the cache root.
	 */
	private String folderName;
	AdView adView;
	EditText titleEditText;
	EditText bodyEditText;

// closes this screen when the local close broadcast arrives
private BroadcastReceiver receiver = new CloseReceiver();

	/**
	 * Reads the file line by line and appends '\n' after every line, so "a\nb" comes back as
	 * "a\nb\n". On an IOException it returns whatever was read so far, which is "" if the file
	 * could not be opened.
	 */
	private String readFile(String file) {
		File filepath = new File(file);
		StringBuilder text = new StringBuilder();

		try {
			BufferedReader br = new BufferedReader(new FileReader(filepath));
			String line;

			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
			br.close();
		} catch (IOException e) {
		}
		return text.toString();
	}

	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgBack:
			onBackPressed();
			break;

		case R.id.imgSave:
			// Both fields must be non-empty. Text made only of spaces still passes, because length
			// is checked without trimming.
			if (titleEditText.getText().toString().length() > 0
					&& bodyEditText.getText().toString().length() > 0) {

				File file;
				if (folderName != null) {
					file = new File(getCacheDir().getAbsolutePath()
							+ File.separator + folderName + File.separator
							+ titleEditText.getText().toString() + ".txt");
				} else {
					file = new File(getCacheDir().getAbsolutePath()
							+ File.separator
							+ titleEditText.getText().toString() + ".txt");
				}
				try {
					// FileWriter truncates any existing file, so saving under the same title
					// replaces that note. If the target directory does not exist, the constructor
					// throws and the failure toast is shown.
					FileWriter fileWriter = new FileWriter(file);
					fileWriter.append(bodyEditText.getText().toString());
					fileWriter.flush();
					fileWriter.close();
					Toast.makeText(CreateFileActivity.this,
							getString(R.string.txt_file_created),
							Toast.LENGTH_SHORT).show();
					// The screen is left only after a successful write, so a failed save keeps the
					// typed text for another attempt.
					onBackPressed();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CreateFileActivity.this,
							getString(R.string.file_not_saved),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(CreateFileActivity.this,
						getString(R.string.enter_valid_tittle_and_body),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_file);
		Typeface tf = Typeface.createFromAsset(getAssets(),
				getString(R.string.interface_font));
		((TextView) findViewById(R.id.txtTittle)).setTypeface(tf);
		titleEditText = findViewById(R.id.etxFileTittle);
		titleEditText.setTypeface(tf);
		bodyEditText = findViewById(R.id.etxFileBody);
		bodyEditText.setTypeface(tf);
		if (getIntent().getStringExtra("INTENT_FILE_PATH") != null
				&& getIntent().getStringExtra("INTENT_FILE_PATH").length() > 0) {
			bodyEditText.setText(readFile(getIntent().getStringExtra(
					"INTENT_FILE_PATH")));
		}
		if (getIntent().getStringExtra("INTENT_FILE_NAME") != null
				&& getIntent().getStringExtra("INTENT_FILE_NAME").length() > 0) {
			// replace removes every ".txt" in the name, not only the ending, so "a.txt.txt"
			// becomes "a".
			titleEditText.setText(getIntent().getStringExtra("INTENT_FILE_NAME")
					.replace(".txt", ""));
		}
		folderName = getIntent().getStringExtra("INTENT_FOLDER_NAME");

		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.imgSave).setOnClickListener(this);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.build();
		  adView = new AdView(this);
		  adView.setAdSize(AdSize.SMART_BANNER);

		  
		  adView = findViewById(R.id.gbannerfile);
		  
		  adView.loadAd(adRequest);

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
			Log.e("AccelerometerService","CreateFileActivity Finished");
			finish();
		}
	}
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		}
}
