/*
 * Tests the settings screen that the vault opens and the uninstall-protection screen that it leads
 * to. Each button is checked by the intent it starts, read with started() and follow(). For
 * rating, the test installs fake apps for a market link and a web link, so that which one opens
 * depends on what resolves. The protection checkbox is checked against a device admin request, its
 * stored preference and DevicePolicyManager's state, first when the admin is inactive and then
 * when it is already active.
 */
package jay.mataji.calendar.files;

import static jay.mataji.calendar.Screens.follow;
import static jay.mataji.calendar.Screens.start;
import static jay.mataji.calendar.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CheckBox;

import jay.mataji.calendar.R;
import jay.mataji.calendar.Screens;
import jay.mataji.calendar.SetDate;
import jay.mataji.calendar.files.receivers.AdminReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private JC_SettingsActivity settings;

    @Before
    public void openFromVault() {
        JC_VaultActivity vault = Screens.openVault();
        vault.findViewById(R.id.imgSettings).performClick();
        settings = follow(vault, JC_SettingsActivity.class);
    }

    private String clicked(int id) {
        settings.findViewById(id).performClick();
        // Clicks and returns the class of the screen that was started, taking that intent off the
        // queue, so it fails on null when nothing starts.
        return started(settings).getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        assertEquals(SetDate.class.getName(), clicked(R.id.btnChangePassword));
        assertEquals(JC_UninstallProtectionActivity.class.getName(), clicked(R.id.btnUninstallProtection));
        settings.findViewById(R.id.imgInfo).performClick();
        // follow also starts the info screen, so its setup has to run without errors.
        follow(settings, JC_InfoActivity.class);
    }

    private void installAppFor(String uri) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        // The URI is used as a unique package name, and only the intent resolution matters.
        app.activityInfo.packageName = uri;
        app.activityInfo.name = "App";
        // Only a VIEW intent for exactly this URI resolves to the fake app.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), app);
    }

    @Test
    public void rateUsesTheMarketOrElseTheWeb() {
        String web = "https://play.google.com/store/apps/details?id=jay.mataji.calendar";
        String market = "market://details?id=jay.mataji.calendar";
        // With checkActivities on, starting an intent that no app resolves throws
        // ActivityNotFoundException instead of being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installAppFor(web);
        settings.findViewById(R.id.btnRateThisApp).performClick();
        // Only the web link resolves, so the rate button falls back to it.
        assertEquals(web, started(settings).getDataString());
        installAppFor(market);
        settings.findViewById(R.id.btnRateThisApp).performClick();
        // Once an app handles the market link, that link is used ahead of the web link.
        assertEquals(market, started(settings).getDataString());
    }

    @Test
    public void shareOffersTheAppsLink() {
        settings.findViewById(R.id.btn_share).performClick();
        Intent send = started(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=jay.mataji.calendar"));
    }

    @Test
    public void protectionAsksForDeviceAdminAndStoresTheAnswer() {
        JC_UninstallProtectionActivity protection = start(JC_UninstallProtectionActivity.class, new Intent());
        CheckBox box = protection.findViewById(R.id.cbxEnableUninstallProtection);
        // With no stored choice the box starts unchecked.
        assertFalse(box.isChecked());
        box.performClick();
        Intent ask = started(protection);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        // Granting the admin request checks the box and stores true.
        shadowOf(protection).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(box.isChecked());
        assertTrue(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("SHARED_PREF_ENABLE_UNINSTALL_PROTECTION", false));

        box.performClick();
        // The second click starts another request, and cancelling it unchecks the box and stores
        // false; the true default makes sure false was actually written.
        shadowOf(protection).receiveResult(started(protection), Activity.RESULT_CANCELED, null);
        assertFalse(box.isChecked());
        assertFalse(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("SHARED_PREF_ENABLE_UNINSTALL_PROTECTION", true));
    }

    @Test
    public void activeAdminIsRemovedOnClick() {
        ComponentName admin = new ComponentName(context, AdminReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("SHARED_PREF_ENABLE_UNINSTALL_PROTECTION", true).commit();
        JC_UninstallProtectionActivity protection = start(JC_UninstallProtectionActivity.class, new Intent());
        CheckBox box = protection.findViewById(R.id.cbxEnableUninstallProtection);
        // An active admin with true stored shows the box checked on start.
        assertTrue(box.isChecked());
        box.performClick();
        Screens.idle();
        // A click while the admin is active removes it at once and starts no request.
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(box.isChecked());
    }
}
