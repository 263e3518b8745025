/*
 * Tests that the open vault locks, meaning that the vault and a settings screen opened from it
 * both finish, when the user leaves it. Setup registers an accelerometer and a home launcher with
 * the shadows, opens the vault, and creates by hand every service the vault started, because
 * Robolectric only records those services. Each test first sends an event that must leave the
 * vault open and then one that must lock it. In this way every trigger is checked in both
 * directions: the home key broadcast, a face-down sensor reading, and the launcher coming to the
 * foreground in usage stats.
 */
package jay.mataji.calendar.files;

import static jay.mataji.calendar.Screens.follow;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import jay.mataji.calendar.R;
import jay.mataji.calendar.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LockingTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private JC_VaultActivity vault;
    private Activity settings;

    /** Starts the vault, the services it starts, and a screen opened from it. */
    @Before
    public void openVault() {
        // Added before the vault starts, so code that looks up an accelerometer finds one.
        shadowOf(sensors).addSensor(accelerometer);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "home.launcher";
        launcher.activityInfo.name = "Home";
        // Resolving the HOME intent now gives the package "home.launcher", the same package the
        // usage-stats test brings to the front.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);

        vault = Screens.openVault();
        // Robolectric records started services without running them, so this loop takes each one,
        // loads its class by name and calls create(), which runs onCreate only and never
        // onStartCommand.
        for (Intent service; (service = shadowOf(vault).getNextStartedService()) != null; ) {
            try {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        vault.findViewById(R.id.imgSettings).performClick();
        // A second screen is open, so a lock has to finish both of them.
        settings = follow(vault, JC_SettingsActivity.class);
    }

    private void assertLocked(boolean locked) {
        // 1.5 s of looper time lets delayed or repeated checks run before the screens are read.
        Screens.idleFor(1500);
        // Both screens must agree with locked: finishing when it is true, still open when it is
        // false.
        assertTrue(vault.isFinishing() == locked && settings.isFinishing() == locked);
    }

    @Test
    public void homeKeyLocks() {
        // Closing system dialogs to show recent apps leaves the vault open; only the "homekey"
        // reason locks it.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        assertLocked(false);
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertLocked(true);
    }

    @Test
    public void faceDownLocks() {
        // A reading of +9.8 on z means the screen faces up, and the -9.8 reading below means it
        // faces down.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, 9.8f}).build());
        assertLocked(false);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, -9.8f}).build());
        assertLocked(true);
    }

    @Test
    public void homeScreenInFrontLocks() {
        UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // The app's own package coming to the front 2 s ago is not a reason to lock.
        shadowOf(usage).addEvent(context.getPackageName(), System.currentTimeMillis() - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        assertLocked(false);
        // The launcher's event is a second newer, so the home screen is the latest app in front
        // and the vault locks.
        shadowOf(usage).addEvent("home.launcher", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        assertLocked(true);
    }
}
