/*
 * Polls UsageStatsManager once a second on a handler and sends the local close broadcast when the
 * package that last came to the foreground changes to an app that can serve as home screen.
 * lastForeground carries the result between runs, so the broadcast goes out once per switch rather
 * than every second while the launcher stays in front. foregroundPackage falls back to that stored
 * value whenever it finds nothing newer.
 */
package jay.mataji.calendar.files.services;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Closes the open vault screens when the home screen comes to the front: every second it reads
 * through usage access which app came to the front last.
 */
public class CheckAppService extends Service {

    private final Handler handler = new Handler();
    /**
     * Starts empty, so a launcher already in front on the first run counts as a change and closes
     * the screens.
     */
    private String lastForeground = "";

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            String foreground = foregroundPackage();
            if (!foreground.equals(lastForeground) && isHomeScreen(foreground)) {
                LocalBroadcastManager.getInstance(CheckAppService.this).sendBroadcast(new Intent("LOCAL_BROADCAST_MANAGER_INTENT"));
            }
            lastForeground = foreground;
            // Reposts itself, so the loop runs until onDestroy removes the callback.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler.post(check);
    }

    private String foregroundPackage() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        String foreground = lastForeground;
        if (usageStatsManager == null) return foreground;
        long now = System.currentTimeMillis();
        // Only the last minute is searched; with no foreground move in it the previous package is
        // returned and no change is seen.
        UsageEvents events = usageStatsManager.queryEvents(now - 60000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.getNextEvent(event)) {
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                // Later events overwrite earlier ones, so the last MOVE_TO_FOREGROUND wins.
                foreground = event.getPackageName();
            }
        }
        return foreground;
    }

    private boolean isHomeScreen(String packageName) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Every app that answers the home intent counts, not just the default launcher.
        for (ResolveInfo info : getPackageManager().queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY)) {
            if (info.activityInfo.packageName.equals(packageName)) return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
