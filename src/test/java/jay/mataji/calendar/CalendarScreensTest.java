/*
 * Robolectric tests of the app's calendar front. The launcher's splash leads to date setup when
 * nothing is saved and to the calendar when a value is stored under "password" in PREFS. Choosing
 * the same date twice stores it and opens the vault, a mismatch shows a toast and stores nothing,
 * and the calendar opens the vault only on the stored date. The Screens helpers start activities,
 * tap a date on a CalendarView, and give back the intent an activity started, null when it started
 * none.
 */
package jay.mataji.calendar;

import static jay.mataji.calendar.Screens.follow;
import static jay.mataji.calendar.Screens.start;
import static jay.mataji.calendar.Screens.started;
import static jay.mataji.calendar.Screens.tapDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CalendarView;

import org.robolectric.RuntimeEnvironment;

import jay.mataji.calendar.files.JC_VaultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalendarScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the manifest's launcher until its animation ends; returns the screen it opened. */
    @SuppressWarnings("unchecked")
    private Intent launch() throws Exception {
        // The launcher activity is read from the manifest instead of being named, so the test
        // follows whichever class is declared there.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
        // Moves the clock on three seconds so the splash's delayed step runs before it is checked
        // for finishing.
        Screens.idleFor(3000);
        assertTrue(splash.isFinishing());
        Intent next = started(splash);
        System.out.println("Screen reached: " + next.getComponent().getClassName());
        return next;
    }

    private void savePassword(String date) {
        // commit writes at once, so the screen started next reads the value.
        context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("password", date).commit();
    }

    @Test
    public void newUserIsLedFromSplashToSetDate() throws Exception {
        assertEquals(SetDate.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void savedDateLeadsFromSplashToCalendar() throws Exception {
        savePassword("5/2/2024");
        assertEquals(Clock.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void sameDateTwiceIsSavedAndOpensVault() {
        SetDate setDate = start(SetDate.class, new Intent());
        tapDate((CalendarView) setDate.findViewById(R.id.simpleCalendar), 2024, 2, 5);
        confirmdate confirm = follow(setDate, confirmdate.class);
        tapDate((CalendarView) confirm.findViewById(R.id.simpleCalenda), 2024, 2, 5);
        // Saved only because the confirm screen got the same date as the set screen.
        assertEquals("5/2/2024", context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("password", ""));
        assertEquals(JC_VaultActivity.class.getName(), started(confirm).getComponent().getClassName());
    }

    @Test
    public void otherDateOnConfirmSavesNothing() {
        confirmdate confirm = start(confirmdate.class, new Intent().putExtra("date", "5/2/2024"));
        tapDate((CalendarView) confirm.findViewById(R.id.simpleCalenda), 2024, 2, 6);
        assertEquals("Date not match", ShadowToast.getTextOfLatestToast());
        assertEquals("", context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("password", ""));
        // No intent started means the vault stayed closed.
        assertNull(started(confirm));
    }

    @Test
    public void calendarOpensVaultOnSavedDateOnly() {
        savePassword("5/2/2024");
        Clock clock = start(Clock.class, new Intent());
        CalendarView calendar = clock.findViewById(R.id.simpleCalendarView);
        tapDate(calendar, 2024, 2, 6);
        // The wrong day starts nothing and leaves the calendar open.
        assertNull(started(clock));
        tapDate(calendar, 2024, 2, 5);
        assertEquals(JC_VaultActivity.class.getName(), started(clock).getComponent().getClassName());
        // The calendar finishes itself as it opens the vault.
        assertTrue(clock.isFinishing());
    }
}
