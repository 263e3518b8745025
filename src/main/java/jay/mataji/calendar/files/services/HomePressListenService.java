/*
 * Registers for the system's close-dialogs broadcast while the service lives and turns the one
 * whose reason extra is "homekey" into the local close broadcast, so the open vault screens finish
 * when the home key is pressed. Broadcasts with any other reason, or none, are ignored.
 */
package jay.mataji.calendar.files.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Closes the open vault screens when the home key is pressed: the system then closes its dialogs
 * with the reason "homekey".
 */
public class HomePressListenService extends Service {

    private final BroadcastReceiver closeDialogsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calling equals on the literal keeps a missing reason extra from throwing.
            if ("homekey".equals(intent.getStringExtra("reason"))) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("LOCAL_BROADCAST_MANAGER_INTENT"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(closeDialogsReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(closeDialogsReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
