package jay.mataji.calendar.files.receivers;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin of the uninstall protection: while it is active the app cannot be uninstalled.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
