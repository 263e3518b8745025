/*
 * Helpers that let Robolectric tests drive the app's screens the way a user and Android would.
 * start() builds and resumes an activity and then drains the main looper. tapRow() and tapDate()
 * trigger a screen's own listeners and then run the work those listeners posted. started() and
 * follow() read the intents a screen sent, and follow() launches the expected one. Every helper
 * shares the single main looper, so any check made after an action depends on the idle or idleFor
 * call that comes with it.
 */
package jay.mataji.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.CalendarView;

import java.time.Duration;
import java.util.Map;

import jay.mataji.calendar.files.JC_VaultActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers: start a screen, let the main looper run, tap a date as a user would.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Runs every task already due on the main looper without moving the clock, so work posted with
     * a delay stays queued and needs idleFor.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the looper clock forward by millis and runs each task that comes due along the way, so
     * posted delays of up to that length finish.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() drives the activity through create, start, resume and visible, so its views are
        // laid out before a test reads them.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the vault with its list shown, as the calendar does. */
    public static JC_VaultActivity openVault() {
        // Makes Settings.canDrawOverlays report true while the vault runs.
        ShadowSettings.setCanDrawOverlays(true);
        // FileProvider keeps the paths of the first test's folders in a static cache.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        JC_VaultActivity vault = start(JC_VaultActivity.class, new Intent());
        // Half a second of looper time lets posted work, such as filling the list, finish before a
        // test reads rows.
        idleFor(500);
        return vault;
    }

    /** Taps the vault's row at position. */
    public static void tapRow(JC_VaultActivity vault, int position) {
        ((RecyclerView) vault.findViewById(R.id.recyclerVault)).findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click's work is posted, so this wait lets the vault open the folder or start a
        // screen before the test looks.
        idleFor(500);
    }

    /** The screen that the activity started last, or null. */
    public static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call after a single
        // start gives null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen that activity started last, as Android would. */
    public static <T extends Activity> T follow(Activity activity, Class<T> expected) {
        Intent intent = started(activity);
        // Compares the component's class name with the expected class, so an unexpected screen or
        // no screen at all fails with both names in the message.
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getName() + " to start, got " + intent);
        }
        // Starts the expected class with the very intent that was sent, so its extras reach the
        // new screen as they would on a device.
        return start(expected, intent);
    }

    /** Taps a day (month zero-based) through the listener the screen gave its calendar. */
    public static void tapDate(CalendarView calendar, int year, int month, int day) {
        // The listener is private inside CalendarView's delegate, so reading mDelegate and then
        // its mOnDateChangeListener reaches the one the screen set; these lookups break if the
        // framework renames those fields.
        Object delegate = ReflectionHelpers.getField(calendar, "mDelegate");
        CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(delegate, "mOnDateChangeListener");
        // Calls the listener directly, which bypasses the calendar's own date change, and idle()
        // then runs whatever the listener posted.
        listener.onSelectedDayChange(calendar, year, month, day);
        idle();
    }
}
