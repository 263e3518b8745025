/*
 * Shows a screen with one checkbox that turns this app's device administrator on or off and keeps
 * a shared preference flag in step with it. A click either removes the active admin at once and
 * clears the flag, or opens the system's add-admin screen under request code 1234, whose result
 * later sets the flag in onActivityResult. After either path the checkbox is re-read from the
 * stored flag, so the preference, not the click, decides what is shown. A local broadcast finishes
 * the screen; it is registered in onResume and unregistered in onDestroy.
 */
package jay.mataji.calendar.files;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import jay.mataji.calendar.R;
import jay.mataji.calendar.files.receivers.AdminReceiver;

import android.support.v4.content.LocalBroadcastManager;

/**
 * Activity for handling the uninstall protection
 */
public class JC_UninstallProtectionActivity extends Activity{
    /**
     * Shown state always comes from the preference "SHARED_PREF_ENABLE_UNINSTALL_PROTECTION", read
     * at creation and again after every change.
     */
    CheckBox protectionCheckBox;
    /**
     * BroadcastReceiver used to close this activity on the local broadcast.
     */
    private BroadcastReceiver finishReceiver = new FinishReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall_protection);
        Typeface face = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        ((TextView)findViewById(R.id.txtTittle)).setTypeface(face);
        ((TextView)findViewById(R.id.txtEnableProtection)).setTypeface(face);
        ((TextView)findViewById(R.id.txtUninstallTittle)).setTypeface(face);
        ((TextView)findViewById(R.id.txtUnistallBody)).setTypeface(face);
        ((TextView)findViewById(R.id.txtUninstallTittle2)).setTypeface(face);
        ((TextView)findViewById(R.id.txtUnistallBody2)).setTypeface(face);
        ((TextView)findViewById(R.id.txtUnistallBody2)).setText(getString(R.string.uninstall_protection_body_second, getString(R.string.app_name)));

        protectionCheckBox = findViewById(R.id.cbxEnableUninstallProtection);
        // Starts from the stored flag, default false, rather than from what DevicePolicyManager
        // reports as active.
        protectionCheckBox.setChecked(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("SHARED_PREF_ENABLE_UNINSTALL_PROTECTION", false));
        // A click listener is used rather than a checked-change listener, so the later setChecked
        // calls that resync the box do not start another toggle.
        protectionCheckBox.setOnClickListener(new AdminToggleListener());

        findViewById(R.id.imgBack).setOnClickListener(new BackClickListener());
    }

    /*
    * EFFECT: on back press.
    * */
    class BackClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Decides what to do from the live admin state, not from the checked state the click has just
     * produced.
     */
    class AdminToggleListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            // The same component name is used both to test for an active admin and to request one,
            // so both refer to the same receiver.
            ComponentName deviceAdmin = new ComponentName(JC_UninstallProtectionActivity.this, AdminReceiver.class);
            DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

            // Without the policy service the click returns without touching the preference or the
            // admin state.
            if (dpm == null){
                return;
            }
            if (dpm.isAdminActive(deviceAdmin)) {
                // Removal takes effect here with no result callback, so the flag is cleared right
                // away instead of in onActivityResult.
                dpm.removeActiveAdmin(deviceAdmin);
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("SHARED_PREF_ENABLE_UNINSTALL_PROTECTION", false).apply();
                // Re-reading the stored flag puts the box back in line with it, whatever the click
                // toggled it to.
                protectionCheckBox.setChecked(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("SHARED_PREF_ENABLE_UNINSTALL_PROTECTION", false));
                Toast.makeText(JC_UninstallProtectionActivity.this, getString(R.string.uninstall_protection_disabled), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Admin Permission is needed to prevent the app from being uninstalled.");
                // The outcome arrives in onActivityResult under 1234; until then the box shows
                // whatever the click left.
                startActivityForResult(intent, 1234);
            }
        }
    }

    /**
     * Activity callback for the result received.
     * Used for storing the result of the device admin request
     *
     * @param requestCode request code
     * @param resultCode result code
     * @param data data from the intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Only request 1234 is handled; RESULT_OK stores true and any other result, such as
            // backing out of the system screen, stores false.
            case 1234:
                if(resultCode == Activity.RESULT_OK){
                    Toast.makeText(JC_UninstallProtectionActivity.this, getString(R.string.uninstall_protection_enabled), Toast.LENGTH_SHORT).show();
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("SHARED_PREF_ENABLE_UNINSTALL_PROTECTION", true).apply();
                }else{
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("SHARED_PREF_ENABLE_UNINSTALL_PROTECTION", false).apply();
                }
                // Example: the user taps an unchecked box, it turns checked, the user cancels,
                // false is stored and this line unchecks the box again.
                protectionCheckBox.setChecked(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("SHARED_PREF_ENABLE_UNINSTALL_PROTECTION", false));
                break;
        }
    }
    /**
     * Called when the Acitivty is being taken from current Activity to Background
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.e("UninstallProtection", "onUserLeaveHint");

    }

    /**
     * *Called when the Acitivty is being paused before being destroyed
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("UninstallProtection","onPause");

    }


    /**
     * Preparing the Activity while resuming from pause state
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Registering the local broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("LOCAL_BROADCAST_MANAGER_INTENT"));
    }

    /**
     * Preparing the Activity to be destroyed properly
     */
    @Override
    protected void onDestroy() {
        // Because unregistering waits until onDestroy, the receiver stays registered while the
        // screen is paused, so a broadcast can finish it from the background.
        super.onDestroy();

        //Unregistering the local broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    /**
     * Receiver for the local broadcasts sent through the LocalBroadcastManager.
     * When called finishes this activity.
     */
    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("AccelerometerService","JC_UninstallProtectionActivity Finished");
            // Any broadcast with the action "LOCAL_BROADCAST_MANAGER_INTENT" ends this screen,
            // whatever extras it carries.
            finish();
        }
    }
}
