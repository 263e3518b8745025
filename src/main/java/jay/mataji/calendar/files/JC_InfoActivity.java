/*
 * Shows the info layout, with the back arrow acting as the system back key; a local broadcast on
 * LOCAL_BROADCAST_MANAGER_INTENT, sent by the vault's watch services, finishes the screen.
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

import jay.mataji.calendar.R;

/**
 * Tells what the app does.
 */
public class JC_InfoActivity extends Activity {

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
        setContentView(R.layout.activity_info);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume but removed only in onDestroy, so the broadcast still finishes
        // this screen while another one covers it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("LOCAL_BROADCAST_MANAGER_INTENT"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
