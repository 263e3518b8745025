/*
 * Plays the file at INTENT_FILE_PATH in a VideoView with the standard media controller, so audio
 * files go through the same view, under the title INTENT_FILE_NAME. Playback is started straight
 * from onCreate, and the back arrow acts as the system back key. Like the other vault screens, it
 * finishes on the local broadcast LOCAL_BROADCAST_MANAGER_INTENT, which the watch services send
 * when the phone is laid face down or the home screen appears.
 */
package jay.mataji.calendar.files;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import jay.mataji.calendar.R;

/**
 * Plays the video or audio file INTENT_FILE_PATH (INTENT_FILE_TYPE 1 video, 2 audio) under its
 * name INTENT_FILE_NAME.
 */
public class JC_VideoAudioPreviewActivity extends Activity {

    // closes this screen when the local close broadcast arrives
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_audio_preview);
        ((TextView) findViewById(R.id.txtTittle)).setText(getIntent().getStringExtra("INTENT_FILE_NAME"));
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        VideoView videoView = findViewById(R.id.videoView);
        // The controller supplies play, pause and seek over the view once it is shown.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("INTENT_FILE_PATH"));
        // Calling start before the file is prepared is allowed: VideoView begins playback when
        // preparation ends.
        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("LOCAL_BROADCAST_MANAGER_INTENT"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
