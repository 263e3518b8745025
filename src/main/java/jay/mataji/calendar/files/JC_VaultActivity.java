/*
 * Runs the vault's main screen, which lists the items that VaultManager loads for the folder path
 * built from its shared path stack. From this screen the user opens, renames, shares, moves,
 * deletes or restores those items. The vault folders this code creates sit under the app's cache
 * directory and carry the "1_4_3_2" prefix, which the code adds when making a folder and strips
 * when building titles. Opening a folder pushes its name onto the path stack and back pops it, and
 * loadFolder then reloads VaultManager and builds a new adapter. Move, delete and unhide run as
 * AsyncTasks on the items flagged selected in VaultManager's list, then drop those items and
 * refresh the adapter. A local broadcast can either finish this screen or reload the current
 * folder.
 */
package jay.mataji.calendar.files;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.support.constraint.Group;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jay.mataji.calendar.R;
import jay.mataji.calendar.files.helper.WrapContentLinearLayoutManager;
import jay.mataji.calendar.files.services.AccelerometerSensorService;
import jay.mataji.calendar.files.services.CheckAppService;
import jay.mataji.calendar.files.services.HomePressListenService;

import unnamed.FileAdapter;
import unnamed.NameInputDialog;
import unnamed.ItemOptionsDialog;
import unnamed.LoadingDialog;
import unnamed.FileItem;
import unnamed.VaultManager;
import unnamed.SelectionListener;
import unnamed.ItemActionListener;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The activity passes itself as the second constructor argument to FileAdapter, ItemOptionsDialog
 * and NameInputDialog. onClick handles its own buttons, while onItemClicked, onSelectionStarted
 * and onItemAction react to the type codes those objects report.
 */
public class JC_VaultActivity extends Activity implements View.OnClickListener, SelectionListener, ItemActionListener {
    /**
     * Index into VaultManager's item list of the row whose menu was opened last. onItemClicked
     * sets it, and rename and share read it. It stays -1 until a menu has been opened.
     */
    private int selectedPosition = -1;

    /**
     * True during the 3-second window after the first back press at the vault root, when a second
     * press finishes the activity.
     */
    private boolean exitPending = false;

    /**
     * Passed to VaultManager.load on every reload and flipped by the folder/file icon, so a toggle
     * changes the listing on the next loadFolder.
     */
    boolean folderMode = true;
    /**
     * Chooses a 3-column GridLayoutManager or a vertical list in loadFolder, and is passed to each
     * new FileAdapter.
     */
    boolean gridMode = false;

    /**
     * Their images are swapped on each toggle to show the mode the next tap would switch to.
     */
    ImageView folderIcon, gridIcon;

    /**
     * Shown by each AsyncTask in onPreExecute and dismissed in onPostExecute. It is created at the
     * end of onCreate, which is why the tasks check it for null.
     */
    private LoadingDialog loadingDialog;
    /**
     * Outside move mode the code shows one of these bars and hides the other: buttonsGroup for
     * normal browsing and multiSelectGroup while items are selected.
     */
    private Group buttonsGroup, multiSelectGroup;
    /**
     * Visible only while choosing a destination in move mode. Tapping it runs MoveTask.
     */
    private ImageView moveHereButton;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new instance on every loadFolder call. Code holding the old one must not
     * expect it to survive a reload.
     */
    private FileAdapter fileAdapter;

    /**
     * True while the user is browsing for a move destination. The move actions set it, and
     * MoveTask or a back press at the root clears it.
     */
    private boolean moveMode = false;
    /**
     * Gates the add-files button. It is set once in onCreate, true below Marshmallow, and updated
     * by onRequestPermissionsResult.
     */
    private boolean hasPermissions = false;
    /**
     * Tells the NameInputDialog OK handler whether to rename the item at selectedPosition (true)
     * or create a new folder in the current path (false).
     */
    private boolean renameMode = true;
    private TextView titleView;
    private AdView bannerAd;
    private ImageView backButton;

    @SuppressLint({"InlinedApi", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vault);

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        bannerAd = new AdView(this);
        bannerAd.setAdSize(AdSize.BANNER);
        // The banner used is the one from the layout, and loadAd runs on it with the request built
        // above.
        bannerAd = findViewById(R.id.gbannervault);
        bannerAd.loadAd(adRequest);

        // starting our home press listener service
        startService(new Intent(this, HomePressListenService.class));

        // checking if there are any new intruder pictures and alerting the user
        if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("SHARED_PREF_HAS_NEW_INTRUDER_PICTURES", false)) {
            // The flag is reset right after the toast, so the notice appears once until the flag
            // is set true again.
            Toast.makeText(this, getString(R.string.intruder_gallery_info), Toast.LENGTH_LONG).show();
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("SHARED_PREF_HAS_NEW_INTRUDER_PICTURES", false).apply();
        }

        // The font path comes from a string resource. The same typeface is applied to the title
        // and the three option labels below.
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));

        titleView = findViewById(R.id.txtTittle);
        titleView.setTypeface(typeface);

        // Notification channels exist only from API 26. Creating a channel whose ID already exists
        // does not add a second one, so running this on every onCreate keeps a single channel
        // named after the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setup channel
            String CHANNEL_ID = getPackageName();
            String channelName = getString(R.string.app_name);

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
        }

        // checking if we have permission to draw over other apps on top
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (!Settings.canDrawOverlays(this)) {
                // Opens the system screen for this package's overlay permission. It runs on each
                // onCreate for as long as the permission is missing.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // onActivityResult acts only on 64281937, so the result of this request is
                // ignored.
                startActivityForResult(intent, 11111111);
            }

        // if we are running on marshmallow or greater we check for permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) hasPermissions = hasAllPermissions();
        else hasPermissions = true;

        // CheckAppService starts only when usage access is granted, while
        // AccelerometerSensorService starts unconditionally.
        if (hasUsageAccess()) startService(new Intent(this, CheckAppService.class));
        startService(new Intent(this, AccelerometerSensorService.class));

        buttonsGroup = findViewById(R.id.groupButtons);
        multiSelectGroup = findViewById(R.id.groupMultipleSelect);
        // Selection mode is off at start, so the multi-select bar begins hidden.
        multiSelectGroup.setVisibility(View.GONE);
        moveHereButton = findViewById(R.id.imgMoveHere);
        moveHereButton.setOnClickListener(this);

        findViewById(R.id.imgAddFiles).setOnClickListener(this);
        findViewById(R.id.imgCreateFolder).setOnClickListener(this);
        findViewById(R.id.imgInfo).setOnClickListener(this);
        findViewById(R.id.imgSettings).setOnClickListener(this);

        findViewById(R.id.imgMultipleSelectDelete).setOnClickListener(this);
        findViewById(R.id.imgMultipleSelectMove).setOnClickListener(this);
        findViewById(R.id.imgMultipleSelectUnhide).setOnClickListener(this);

        ((TextView) findViewById(R.id.txtAddFiles)).setTypeface(typeface);
        ((TextView) findViewById(R.id.txtLockApps)).setTypeface(typeface);
        ((TextView) findViewById(R.id.txtCreateFolder)).setTypeface(typeface);

        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);

        folderIcon = findViewById(R.id.imgFolderFile);
        folderIcon.setOnClickListener(this);
        gridIcon = findViewById(R.id.imgGridList);
        gridIcon.setOnClickListener(this);
        // optionsButton and the layout fields below are declared further down with the
        // expand/collapse code that animates them.
        optionsButton = findViewById(R.id.imgOptions);
        optionsButton.setOnClickListener(this);

        appLockLayout = findViewById(R.id.linearHolderAppLock);
        addItemsLayout = findViewById(R.id.linearHolderAddItems);
        createFolderLayout = findViewById(R.id.linearHolderCreateFolder);

        // Holder behind the option rows. It fades in and becomes clickable when the options
        // expand, and reverses on collapse.
        holderLayout = findViewById(R.id.relativeHolder);

        // Runs before the first loadFolder so that, on a first launch, the default folders already
        // exist when the root is listed.
        createDefaultFolders();

        recyclerView = findViewById(R.id.recyclerVault);
        // A temporary layout manager. loadFolder replaces it inside its fade-out callback.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Initial load at the vault root: an empty path, moveMode false here, and no picked items.
        loadFolder("", moveMode, null);

        // make a small hack in order to get the height of our options button
        optionsButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the measurement run once. Heights are only
                // known after the first layout pass, and until then both stay 0.
                optionsButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                bigHeight = optionsButton.getMeasuredHeight();
                // Integer arithmetic. For example, bigHeight 120 gives 600 / 6 = 100, and
                // bigHeight 50 gives 250 / 6 = 41.
                smallHeight = 5 * bigHeight / 6;
                Log.e("HeightBig", "H: " + bigHeight);
                Log.e("HeightSmall", "H: " + smallHeight);
            }
        });

        // Created last, so the tasks guard against it being null.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
    }

    /**
     * All three permissions must be granted. Any single missing one makes this false, which routes
     * the add-files button through requestAppPermissions.
     */
    private boolean hasAllPermissions() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    // requesting permisions needed by the app
    private void requestAppPermissions(final int requestCode) {
        // The rationale dialog appears only when all three permissions report that a rationale
        // should be shown. Otherwise the request goes out directly. The dialog's OK button reuses
        // the same requestCode so onRequestPermissionsResult can tell which action started it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) &&
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.you_need_to_enable_permission));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(JC_VaultActivity.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAMERA
                    }, requestCode);
                }
            });
            // The return keeps the direct request below from being sent as well while the dialog
            // is up.
            builder.create().show();
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
        }, requestCode);
    }

    // checking if the app has usage access
    private boolean hasUsageAccess() {
        // The usage-stats app op checked below exists only from Lollipop, so older systems are
        // treated as having access.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        // If AppOpsManager is unavailable, mode stays 0, which is the value of MODE_ALLOWED, so
        // the method returns true.
        int mode = 0;
        if (appOpsManager != null) {
            mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
        }
        // MODE_ALLOWED returns true. MODE_DEFAULT falls back to the PACKAGE_USAGE_STATS permission
        // check on Marshmallow and up, and returns false below it. Any other mode, such as ignored
        // or errored, returns false.
        if (mode != AppOpsManager.MODE_ALLOWED) {
            if (mode == AppOpsManager.MODE_DEFAULT) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) != PackageManager.PERMISSION_GRANTED)
                        return false;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    // only for the first load of the app
    // we create the default folders, photos, videos and files
    private void createDefaultFolders() {
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // The flag defaults to true, so a fresh install creates the three default folders, each
        // named with the prefix plus a localized resource string.
        if (sharedPreferences.getBoolean("SHARED_PREF_FIRST_TIME", true)) {
            File photosFolder = new File(getCacheDir(), "1_4_3_2" + getString(R.string.photos));
            // The exists check skips mkdir for a folder that is already present, and the mkdir
            // result is only logged.
            if (!photosFolder.exists()) Log.e("JC_VaultActivity", "Create Photos dir: " + photosFolder.mkdir());
            File videosFolder = new File(getCacheDir(), "1_4_3_2" + getString(R.string.videos));
            if (!videosFolder.exists())
                Log.e("JC_VaultActivity", "Create Videos dir: " + videosFolder.mkdir());
            File filesFolder = new File(getCacheDir(), "1_4_3_2" + getString(R.string.files));
            if (!filesFolder.exists())
                Log.e("JC_VaultActivity", "Create Files dir: " + filesFolder.mkdir());
            // Cleared after the first run, so later launches never recreate default folders, even
            // if the user has removed them.
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("SHARED_PREF_FIRST_TIME", false).apply();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both actions go to localReceiver. Registration happens here, and unregistration happens
        // in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("LOCAL_BROADCAST_MANAGER_INTENT");
        filter.addAction("LOCAL_BROADCAST_MANAGER_INTENT_REFRESH_ADAPTER");
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filter);
    }

    /**
     * The finish action closes this activity. Any other action that passes the filter, meaning the
     * refresh action, reloads the current path with the current moveMode and no picked items.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("AccelerometerService", "JC_VaultActivity Finished");
            // An intent without an action cannot be routed, so it is ignored.
            if (intent.getAction() == null) return;
            if ("LOCAL_BROADCAST_MANAGER_INTENT".equals(intent.getAction())) {
                // if we receive this broadcast then we are triggering the call to finish this activity
                finish();
            } else {
                // if we reach this point then we are supposed to reload our folder
                loadFolder(getCurrentPath(), moveMode, null);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregister our local broadcast
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
    }

    /**
     * hasPermissions requires at least one result, with results 0, 1 and 2 granted. These match
     * WRITE_EXTERNAL_STORAGE, RECORD_AUDIO and CAMERA in the order requestAppPermissions asks for
     * them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // we receive our permission results here and we proceed if we got all the permissions needed
        hasPermissions = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED;
        // in case we have them and the request was the 12345 (when add button was clicked) we load the AddItemsActivity
        if (hasPermissions) {
            // Request 12345 comes from the add-files button, so a successful grant continues
            // straight into the add-items screen for the current folder.
            if (requestCode == 12345) {
                Intent intent = new Intent(JC_VaultActivity.this, JC_AddItemsActivity.class);
                intent.putExtra("INTENT_FOLDER_NAME", getCurrentPath());
                startActivity(intent);
            } else if (requestCode == 54321) {
                // The stored pattern string is read with "" as the default.
                String path = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("SHARED_PREF_PATTERN", "");
                // The root is reloaded when no pattern is stored, or when the user is inside a
                // folder. With a pattern stored and the root already showing, nothing reloads.
                if (path.length() == 0 || getCurrentPath().length() != 0) loadFolder("", moveMode, null);
            }
            // After a grant, an expanded options panel is closed so it does not stay over the new
            // screen.
            if (optionsExpanded) {
                collapseOptions(false);
                optionsExpanded = false;
            }
        } else {
            // On denial, the settings dialog appears only if at least one permission no longer
            // asks for a rationale, which is the state Android reports once the user has chosen
            // not to be asked again.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) ||
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1]) ||
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[2])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.you_need_to_enable_permission));
                builder.setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this package's app-details settings page as a separate task that
                        // leaves no history or recents entry.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                });
                builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        }
    }

    // deleting the temporary copy once the opening or sharing chooser returns
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 64281937 is the request code of both the open-with and the share choosers. Either return
        // deletes the temporary copy that was made in external cache for the other app.
        if (requestCode == 64281937) {
            try {
                // The delete result is only logged. If tempFile is null, the catch below logs the
                // exception instead.
                Log.e("JC_VaultActivity", "onActivityResult deleted: " + tempFile.delete());
            } catch (Exception e) {
                Log.e("JC_VaultActivity", "onActivityResult deleted: " + e.getMessage());
                e.printStackTrace();

            }
        }
    }

    @Override
    public void onBackPressed() {

        // When the adapter reports that it left selection mode, this back press only restores the
        // normal toolbar and clears VaultManager's selection, without navigating.
        if (fileAdapter.exitSelectionMode()) {
            multiSelectGroup.setVisibility(View.GONE);
            buttonsGroup.setVisibility(View.VISIBLE);
            VaultManager.getInstance().clearSelection();
            fileAdapter.refresh();
            return;
        }

        // Carries the mode for the reload at the end. It keeps moveMode while popping folders, so
        // browsing back stays in move mode.
        boolean tempMoveMode = false;
        String path = "";
        // Pops the last folder and rebuilds the path from what remains, with "/" after each name.
        // For example, [1_4_3_2A, 1_4_3_2B] becomes "1_4_3_2A/", and a single-entry stack becomes
        // "", the root.
        if (VaultManager.getInstance().getPathStack().size() > 0) {
            VaultManager.getInstance().getPathStack().remove(VaultManager.getInstance().getPathStack().size() - 1);
            if (VaultManager.getInstance().getPathStack().size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String s : VaultManager.getInstance().getPathStack()) {
                    sb.append(s);
                    sb.append("/");
                }
                path = sb.toString();
            }
            tempMoveMode = moveMode;
        } else {
            // At the root outside move mode, the first back press closes an open options panel.
            // Otherwise the double-press exit applies.
            if (!moveMode) {
                if (optionsExpanded) {
                    collapseOptions(false);
                    optionsExpanded = false;
                } else {
                    if (exitPending) {
                        finish();
                    } else {
                        exitPending = true;

                        Toast.makeText(this, getString(R.string.press_again_back_to_exit), Toast.LENGTH_SHORT).show();

                        // A single 3000 ms interval. onFinish clears exitPending, so a press after
                        // three seconds asks again instead of exiting.
                        new CountDownTimer(3000, 3000) {

                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                exitPending = false;
                            }
                        }.start();
                    }
                }
                // At the root outside move mode there is nothing to reload, so the method ends
                // before loadFolder.
                return;
            } else {
                // Back at the root while moving cancels the move. The picks and VaultManager's
                // selection are cleared, and the root reloads in normal mode.
                moveMode = false;
                selectedItems = new HashMap<>();
                VaultManager.getInstance().clearSelection();
                tempMoveMode = false;
            }
        }
        loadFolder(path, tempMoveMode, selectedItems);
    }

    /**
     * Joins the path stack with "/" after each entry, so a non-root path ends with a slash. For
     * example, [1_4_3_2A, 1_4_3_2B] gives "1_4_3_2A/1_4_3_2B/", and an empty stack gives "".
     */
    private String getCurrentPath() {
        if (VaultManager.getInstance().getPathStack().size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String folder : VaultManager.getInstance().getPathStack()) {
                sb.append(folder);
                sb.append("/");
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * VaultManager.load fills the shared item list for the path before the new adapter is built.
     * The list then fades out over 150 ms, gets its layout manager and adapter swapped, and fades
     * back in. The toolbar and title change immediately, before the fade ends.
     */
    private void loadFolder(String path, boolean tempMoveMode, HashMap<String, FileItem> pickedItems) {
        Log.e("FilePath", "Path: " + path);
        VaultManager.getInstance().load(this, path, pickedItems, folderMode);
        // A fresh adapter each time picks up the current gridMode and the mode for this load.
        fileAdapter = new FileAdapter(this, this, gridMode, tempMoveMode);

        recyclerView.animate().alpha(0).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The layout manager is swapped only while the list is fully transparent, so the
                // change from list to grid is not seen.
                if (gridMode) {
                    recyclerView.setLayoutManager(new GridLayoutManager(JC_VaultActivity.this, 3));
                } else {
                    WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(JC_VaultActivity.this);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                }
                recyclerView.setAdapter(fileAdapter);

                recyclerView.animate().alpha(1).setDuration(150).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });


        // Set straight to GONE, without animation, on every load. collapseOptions below still
        // resets the expanded flag and the button rotation.
        appLockLayout.setVisibility(View.GONE);
        addItemsLayout.setVisibility(View.GONE);
        createFolderLayout.setVisibility(View.GONE);
        // Move mode shows only the move-here button and a back button below the root. The title is
        // the folder name followed by the move_here string.
        if (tempMoveMode) {
            buttonsGroup.setVisibility(View.GONE);
            multiSelectGroup.setVisibility(View.GONE);
            moveHereButton.setVisibility(View.VISIBLE);

            optionsButton.setVisibility(View.GONE);
            String title;
            if (path.length() == 0) {
                title = getString(R.string.vault);
                backButton.setVisibility(View.GONE);
            } else {
                // Removes every prefix and every slash, so nested names run together. For example,
                // "1_4_3_2Photos/1_4_3_2Summer/" becomes "PhotosSummer".
                title = path.replace("1_4_3_2", "").replace("/", "");
                // Titles over 10 characters keep their first 9, so "PhotosSummer" (12) is shown as
                // "PhotosSum...".
                if (title.length() > 10) {
                    title = title.substring(0, 9) + "...";
                }
                backButton.setVisibility(View.VISIBLE);
            }
            title += getString(R.string.move_here);
            titleView.setText(title);
        } else {
            buttonsGroup.setVisibility(View.VISIBLE);
            multiSelectGroup.setVisibility(View.GONE);
            moveHereButton.setVisibility(View.GONE);

            // Reloading in normal mode closes an open options panel and resets its flag.
            if (optionsExpanded) {
                collapseOptions(false);
                optionsExpanded = false;
            }

            optionsButton.setVisibility(View.VISIBLE);
            if (path.length() == 0) {
                titleView.setText(R.string.vault);
                backButton.setVisibility(View.GONE);
            } else {
                // The title is the text after the last prefix, minus the trailing slash. For
                // example, "1_4_3_2Photos/1_4_3_2Summer/" gives "Summer". A path without the
                // prefix leaves the title and back button as they were.
                int startIndex = path.lastIndexOf("1_4_3_2");
                if (startIndex != -1) {
                    // Names over 18 characters are cut to their first 15 plus "...".
                    String subPath = path.substring(startIndex + "1_4_3_2".length(), path.length() - 1);
                    if (subPath.length() > 18)
                        subPath = subPath.substring(0, 15) + "...";

                    titleView.setText(subPath);
                    backButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onSelectionStarted(int itemsCount, int position) {
        // The adapter reports that selection began, so the multi-select bar replaces the normal
        // toolbar. The count and position are not used here.
        multiSelectGroup.setVisibility(View.VISIBLE);
        buttonsGroup.setVisibility(View.GONE);
    }

    @Override
    public void onItemClicked(int type, int position) {
        // check if we have to exit the selection mode
        if (type == -1) {
            multiSelectGroup.setVisibility(View.GONE);
            buttonsGroup.setVisibility(View.VISIBLE);
            fileAdapter.refresh();
            selectedItems = new HashMap<>();
        } else if (type == R.id.imgSeparatorSettings) {
            // menu was clicked
            selectedPosition = position;
            // Marking the row selected lets unhide, delete and move, which act on every selected
            // item, include the item whose menu was opened.
            VaultManager.getInstance().getItems().get(position).setSelected(true);
            ItemOptionsDialog itemOptionsDialog;
            // item type 4 is a folder
            if (VaultManager.getInstance().getItems().get(position).getType() == 4) {
                // Folders get the dialog with a false flag, and every other item type gets true.
                itemOptionsDialog = new ItemOptionsDialog(this, this, false);
            } else {
                itemOptionsDialog = new ItemOptionsDialog(this, this, true);
            }
            itemOptionsDialog.show();
        } else {
            // row was clicked
            if (moveMode) {
                // While choosing a destination, only folders can be opened. Taps on files do
                // nothing.
                if (VaultManager.getInstance().getItems().get(position).getType() != 4)
                    return;
                // The folder name is pushed onto the shared stack and the picks are carried along,
                // so MoveTask still knows what to move.
                VaultManager.getInstance().getPathStack().add(VaultManager.getInstance().getItems().get(position).getFileName());
                if (VaultManager.getInstance().getPathStack().size() <= 0) return;
                loadFolder(getCurrentPath(), moveMode, selectedItems);
            } else {
                // Outside move mode, a folder tap navigates into it, and every other type opens a
                // viewer.
                if (VaultManager.getInstance().getItems().get(position).getType() == 4) {
                    VaultManager.getInstance().getPathStack().add(VaultManager.getInstance().getItems().get(position).getFileName());
                    if (VaultManager.getInstance().getPathStack().size() <= 0) return;
                    loadFolder(getCurrentPath(), moveMode, null);
                } else {
                    // in case we are clicking on a file here is were we go see it in the preview activity
                    // item types: 0 photo, 1 video, 2 audio, 3 other file
                    Intent intent = null;
                    if (VaultManager.getInstance().getItems().get(position).getType() == 0) {
                        intent = new Intent(this, JC_PhotoPreviewActivity.class);
                        intent.putExtra("INTENT_FILE_PATH", VaultManager.getInstance().getItems().get(position).getPath());
                        intent.putExtra("INTENT_FILE_NAME", VaultManager.getInstance().getItems().get(position).getFileName());
                        intent.putExtra("INTENT_OPEN_FROM_INTRUDER_ACTIVITY", false);
                    } else if (VaultManager.getInstance().getItems().get(position).getType() == 1) {
                        intent = new Intent(this, JC_VideoAudioPreviewActivity.class);
                        intent.putExtra("INTENT_FILE_PATH", VaultManager.getInstance().getItems().get(position).getPath());
                        intent.putExtra("INTENT_FILE_TYPE", 1);
                        intent.putExtra("INTENT_FILE_NAME", VaultManager.getInstance().getItems().get(position).getTitle());
                    } else if (VaultManager.getInstance().getItems().get(position).getType() == 2) {
                        intent = new Intent(this, JC_VideoAudioPreviewActivity.class);
                        intent.putExtra("INTENT_FILE_PATH", VaultManager.getInstance().getItems().get(position).getPath());
                        intent.putExtra("INTENT_FILE_TYPE", 2);
                        intent.putExtra("INTENT_FILE_NAME", VaultManager.getInstance().getItems().get(position).getTitle());
                    } else if (VaultManager.getInstance().getItems().get(position).getType() == 3) {
                        // Any name containing ".txt" goes to the text editor. Its folder is the
                        // parent path minus the cache dir. For example,
                        // "/data/c/1_4_3_2Files/note.txt" with cache "/data/c" gives
                        // "/1_4_3_2Files".
                        if (VaultManager.getInstance().getItems().get(position).getFileName().contains(".txt")) {
                            intent = new Intent(this, CreateFileActivity.class);
                            intent.putExtra("INTENT_FILE_PATH", VaultManager.getInstance().getItems().get(position).getPath());
                            intent.putExtra("INTENT_FILE_NAME", VaultManager.getInstance().getItems().get(position).getFileName());
                            intent.putExtra("INTENT_FOLDER_NAME", new File(VaultManager.getInstance().getItems().get(position).getPath()).getParent().substring(getCacheDir().getAbsolutePath().length()));
                            startActivity(intent);
                            // The return skips the generic startActivity below, since this intent
                            // has already been started.
                            if (optionsExpanded) {
                                collapseOptions(false);
                                optionsExpanded = false;
                            }
                            return;
                        }
                        // getting the file from our cache directory and showing them up on an external app
                        final File vaultFile = new File(VaultManager.getInstance().getItems().get(position).getPath());
                        // getting the file to a public folder so we can share it
                        tempFile = new File(getExternalCacheDir(), vaultFile.getName());
                        // let's copy the file here so we can share it
                        copyFile(vaultFile, tempFile, false);

                        // The viewer gets read access to the copy only. Using 64281937 as the
                        // request code makes onActivityResult delete the copy when the chooser
                        // returns.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // building the uri of the copied file
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(this, getString(R.string.app_id_string), tempFile);
                        } else {
                            uri = Uri.fromFile(tempFile);
                        }
                        // The MIME type lets the chooser list only apps that can handle this file
                        // type.
                        i.setDataAndType(uri, getMimeType(uri));

                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // let's get a list of applications that can show the current file
                        Intent chooser = Intent.createChooser(i, getString(R.string.choose_an_application_to_open_with));
                        startActivityForResult(chooser, 64281937);
                        return;
                    }
                    // An item type outside 0–3 leaves intent null and opens nothing.
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
        }
    }

    // items picked for moving, keyed by their path
    HashMap<String, FileItem> selectedItems = new HashMap<>();

    /**
     * May return null when the type cannot be determined.
     */
    public String getMimeType(Uri uri) {
        String mimeType;
        // Content URIs, such as those from FileProvider, ask the ContentResolver for the type.
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = this.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase();
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        }
        return mimeType;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }


    /**
     * Recreates the folder under the destination and moves its children into it. The return value
     * reports whether the folder was created and every child in it moved.
     */
    private boolean moveFolder(String name, String path, String currentFolderPath) {
        Log.e("MOVE", "FolderName: " + name);
        Log.e("MOVE", "FolderPath: " + path);
        Log.e("MOVE", "CurrentFolder: " + currentFolderPath);
        // let's create the new folder in the vault space
        // we check if we have already put the folder identifier (1_4_3_2)
        if (!name.contains("1_4_3_2")) {
            // The prefix is added only when the name lacks it, so a name that already carries it
            // is not prefixed twice.
            name = "1_4_3_2" + name;
        }
        File newFolder;
        // An empty currentFolderPath means the vault root directly under the cache dir.
        if (currentFolderPath.length() > 0) {
            newFolder = new File(getCacheDir().getAbsolutePath() + "/" + currentFolderPath + "/" + name);
        } else {
            newFolder = new File(getCacheDir().getAbsolutePath() + "/" + name);
        }
        // mkdir returns false if the folder already exists or its parent is missing. Then no child
        // is moved and false goes back, so MoveTask keeps the source folder.
        boolean result = newFolder.mkdir();
        // if we created the folder the we go by every item and
        // move each of them
        if (result) {
            File folder = new File(path);
            File[] fileList = folder.listFiles();
            if (fileList != null) {
                for (File item : fileList) {
                    if (item.isDirectory()) {
                        // Children go into the folder just made, by recursion for subfolders. With
                        // &=, any failed child makes the whole result false, but the remaining
                        // children are still moved.
                        result &= moveFolder(item.getName(), item.getAbsolutePath(), currentFolderPath + File.separator + name);
                    } else {
                        result &= moveFile(item.getName(), item.getAbsolutePath(), currentFolderPath + File.separator + name);
                    }
                }
            }
        }
        return result;
    }

    /**
     * An empty destination path means the vault root. Returns whether the file was copied.
     */
    private boolean moveFile(String name, String path, String currentFolderPath) {
        // Moves by copying and then deleting the source through copyFile with deleteResults true.
        // The destination keeps the same file name.
        Log.e("MOVE", "FileName: " + name);
        Log.e("MOVE", "FilePath: " + path);
        Log.e("MOVE", "CurrentFolder: " + currentFolderPath);
        // A non-empty path places the file inside that folder under the cache dir, and an empty
        // one places it at the vault root.
        if (currentFolderPath.length() > 0) {
            File sourceFile = new File(path);
            File destinationFile = new File(getCacheDir().getAbsolutePath() + "/" + currentFolderPath + "/" + name);
            // copy the file to the new folder
            return copyFile(sourceFile, destinationFile, true);
        } else {
            File sourceFile = new File(path);
            File destinationFile = new File(getCacheDir().getAbsolutePath() + "/" + name);
            // copy the file to the new folder
            return copyFile(sourceFile, destinationFile, true);
        }
    }

    // this method will expand the options button, animating the rest of the items
    boolean optionsExpanded = false;
    /**
     * Despite its name, true means no expand/collapse animation is running. Each animation sets it
     * false at start and back to true in its last row's end listener.
     */
    boolean animating = true;
    LinearLayout appLockLayout;
    LinearLayout addItemsLayout;
    LinearLayout createFolderLayout;
    RelativeLayout holderLayout;
    ImageView optionsButton;
    /**
     * Filled from the options button's measured height in onCreate and used as the slide distances
     * for the option rows.
     */
    int bigHeight, smallHeight;

    /**
     * Each row slides up by its base height plus a fifth: with bigHeight 120 the app-lock row
     * moves up 144, and with smallHeight 100 the other two rows move 120. Rows become visible as
     * their animation starts, the button turns 45°, and the holder fades in.
     */
    private void expandOptions() {
        // The guard drops calls made while an animation is still running, so offsets cannot stack.
        if (animating) {
            animating = false;
            appLockLayout.animate().alpha(1).translationYBy(-(bigHeight + (bigHeight / 5))).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    appLockLayout.setVisibility(View.VISIBLE);
                }
            });
            addItemsLayout.animate().alpha(1).translationYBy(-(smallHeight + (smallHeight / 5))).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    addItemsLayout.setVisibility(View.VISIBLE);
                }
            });
            createFolderLayout.animate().alpha(1).translationYBy(-(smallHeight + (smallHeight / 5))).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // All animations last 300 ms, so the end of this row marks the end of the
                    // whole expand and re-enables toggling.
                    animating = true;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    createFolderLayout.setVisibility(View.VISIBLE);
                }
            });

            // Turns the options button by 45°. collapseOptions undoes this by rotating back by the
            // current angle.
            optionsButton.animate().rotationBy(45).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    holderLayout.setClickable(true);
                    holderLayout.animate().alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                }
            });
        }
    }

    /**
     * Reverses expandOptions with the same offsets, so each row returns to its start position and
     * ends INVISIBLE rather than GONE. With hideOptionsButton true, the button is also hidden once
     * it has rotated back.
     */
    private void collapseOptions(final boolean hideOptionsButton) {
        if (animating) {
            animating = false;
            // Same distance as the expand (smallHeight plus a fifth), but downward, so repeated
            // expand/collapse pairs cancel out.
            createFolderLayout.animate().alpha(0).translationYBy(smallHeight + (smallHeight / 5)).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    createFolderLayout.setVisibility(View.INVISIBLE);
                }
            });
            addItemsLayout.animate().alpha(0).translationYBy(smallHeight + (smallHeight / 5)).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    addItemsLayout.setVisibility(View.INVISIBLE);
                }
            });
            appLockLayout.animate().alpha(0).translationYBy(bigHeight + (bigHeight / 5)).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    appLockLayout.setVisibility(View.INVISIBLE);
                    // The app-lock row is the one that re-enables toggling after a collapse.
                    animating = true;
                }
            });

            // Rotating by minus the current angle always lands at 0. For example, 45° rotates by
            // -45°.
            optionsButton.animate().rotationBy(-optionsButton.getRotation()).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (hideOptionsButton) optionsButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    holderLayout.setClickable(false);
                    holderLayout.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. Each case handles one button from onCreate.
        switch (v.getId()) {
            case R.id.imgInfo: {
                Intent i = new Intent(this, JC_InfoActivity.class);
                startActivity(i);
            }
            break;

            case R.id.imgSettings:
                startActivity(new Intent(this, JC_SettingsActivity.class));
                // Opening settings also sends the vault back to the root if a folder is open.
                if (getCurrentPath().length() != 0) {
                    loadFolder("", moveMode, null);
                }
                break;

            case R.id.imgAddFiles:
                // Without permissions, the request goes out with code 12345. A successful grant
                // then opens the add-items screen from onRequestPermissionsResult.
                if (hasPermissions) {
                    Intent intent = new Intent(JC_VaultActivity.this, JC_AddItemsActivity.class);
                    intent.putExtra("INTENT_FOLDER_NAME", getCurrentPath());
                    startActivity(intent);
                    if (optionsExpanded) {
                        collapseOptions(false);
                        optionsExpanded = false;
                    }
                } else {
                    // this will request all the marshmallow or greater permissions
                    requestAppPermissions(12345);
                }
                break;

            case R.id.imgGridList:
                // The icon is chosen from the mode before the flip, so it shows the mode the next
                // tap would switch to.
                gridIcon.setImageResource(gridMode ? R.drawable.ic_grid_on_black_24dp : R.drawable.ic_filter_list_black_24dp);
                gridMode = !gridMode;
                loadFolder(getCurrentPath(), moveMode, null);
                break;

            case R.id.imgFolderFile:
                // Same pattern as the grid toggle: the icon reflects the mode before flipping, and
                // the reload applies the new mode.
                folderIcon.setImageResource(folderMode ? R.drawable.ic_folder_black_24dp : R.drawable.ic_insert_photo_black_24dp);
                folderMode = !folderMode;
                loadFolder(getCurrentPath(), moveMode, null);
                break;

            case R.id.imgBack:
                onBackPressed();
                break;

            case R.id.imgCreateFolder:
                // Clearing renameMode makes the dialog's OK create a folder in the current path,
                // and the dialog starts empty.
                renameMode = false;
                new NameInputDialog(this, this, "").show();
                break;

            case R.id.imgMoveHere:
                // Moves everything in selectedItems into the folder now shown.
                new MoveTask().execute();
                break;

            case R.id.imgOptions:
                // Taps during an animation are ignored, so optionsExpanded stays in step with what
                // the screen shows.
                if (!animating) return;
                if (optionsExpanded) {
                    collapseOptions(false);
                } else {
                    expandOptions();
                }
                // Flipped only after a call has started, so it records the state the panel is
                // heading to.
                optionsExpanded = !optionsExpanded;
                break;

            case R.id.imgMultipleSelectDelete:
                new DeleteTask().execute();
                break;

            case R.id.imgMultipleSelectMove:
                // Adds the selected items to the existing picks map without clearing it first.
                // Entries are keyed by path, so picking the same file twice keeps one entry.
                for (FileItem f : VaultManager.getInstance().getItems()) {
                    if (f.isSelected()) {
                        selectedItems.put(f.getPath(), f);
                    }
                }
                moveMode = true;
                loadFolder(getCurrentPath(), moveMode, selectedItems);
                break;

            case R.id.imgMultipleSelectUnhide:
                new UnhideTask().execute();
                break;
        }
    }

    @Override
    public void onItemAction(int type, String text) {
        // Handles the item-options and name dialog buttons. Rename and share act on
        // selectedPosition, while unhide, move and delete act on every selected item.
        switch (type) {
            case R.id.btnRename:
                // rename from item options was pressed
                // ask the user for a name
                renameMode = true;
                // Setting renameMode makes the dialog's OK rename rather than create, and the
                // dialog is prefilled with the item's current name.
                new NameInputDialog(this, this, VaultManager.getInstance().getItems().get(selectedPosition).getName()).show();
                break;

            case R.id.btnUnhide:
                // unhide from item options was pressed
                new UnhideTask().execute();
                break;

            case R.id.btnShare: // this will share and send file to any target
                try {
                    // Sharing copies the file to external cache first, so the receiving app reads
                    // a copy outside the cache dir.
                    final File vaultFile = new File(VaultManager.getInstance().getItems().get(selectedPosition).getPath());
                    tempFile = new File(getExternalCacheDir(), vaultFile.getName());
                    copyFile(vaultFile, tempFile, false);

                    Uri uri;
                    Intent i = new Intent(Intent.ACTION_SEND);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(this, getString(R.string.app_id_string), tempFile);
                    } else {
                        uri = Uri.fromFile(tempFile);
                    }
                    i.putExtra(Intent.EXTRA_STREAM, uri);
                    i.setType(getMimeType(uri));
                    Intent chooser = Intent.createChooser(i, getString(R.string.share_with));
                    // Shares the onActivityResult request code, so the copy is deleted when the
                    // chooser returns. Any exception while copying or building the URI shows the
                    // error toast instead.
                    startActivityForResult(chooser, 64281937);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.error_while_trying_to_share_image), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btnMove:
                // Unlike the multi-select move, this starts from an empty map, so only the
                // currently selected items are moved.
                selectedItems = new HashMap<>();
                for (FileItem f : VaultManager.getInstance().getItems()) {
                    if (f.isSelected()) {
                        selectedItems.put(f.getPath(), f);
                    }
                }
                moveMode = true;
                loadFolder(getCurrentPath(), moveMode, selectedItems);
                break;

            case R.id.btnDelete:
                new DeleteTask().execute();
                break;

            case R.id.btnDialogFolderOK:
                // An empty name shows a warning and leaves the file unchanged.
                if (renameMode) {
                    if (text.length() > 0) {
                        File file = new File(VaultManager.getInstance().getItems().get(selectedPosition).getPath());
                        String newFilePathName;
                        int startIndex;
                        String extension = "";
                        File newFile;
                        Log.e("JC_VaultActivity", "Path: " + file.getAbsolutePath());
                        Log.e("JC_VaultActivity", "Name: " + VaultManager.getInstance().getItems().get(selectedPosition).getFileName());
                        // we have to make some extra to keep our extensions
                        startIndex = file.getName().lastIndexOf(".");
                        if (startIndex != -1) {
                            extension = "." + file.getName().substring(startIndex + 1, file.getName().length());
                            Log.e("JC_VaultActivity", "Extension: " + extension);
                        }
                        newFilePathName = getCacheDir().getAbsolutePath();
                        // The parent directory is the absolute path cut at the last occurrence of
                        // the file name. If the name is not found, the cache dir root is used.
                        startIndex = file.getAbsolutePath().lastIndexOf(VaultManager.getInstance().getItems().get(selectedPosition).getFileName());
                        if (startIndex != -1) {
                            newFilePathName = file.getAbsolutePath().substring(0, startIndex);
                            Log.e("JC_VaultActivity", "FilePath: " + newFilePathName);
                        }
                        // Files keep their extension. Folders get the prefix back, so later
                        // listings still recognise them as vault folders.
                        if (VaultManager.getInstance().getItems().get(selectedPosition).getType() != 4) {
                            newFile = new File(newFilePathName + File.separator + text + extension);
                        } else {
                            newFile = new File(newFilePathName + File.separator + "1_4_3_2" + text);
                        }
                        // The list entry and adapter row are updated only when renameTo succeeds,
                        // so a failed rename leaves the list matching the disk.
                        if (file.renameTo(newFile)) {
                            VaultManager.getInstance().getItems().get(selectedPosition).setName(newFile.getName());
                            VaultManager.getInstance().getItems().get(selectedPosition).setDisplayName(newFile.getName());
                            VaultManager.getInstance().getItems().get(selectedPosition).setPath(newFile.getAbsolutePath());
                            fileAdapter.notifyItemChanged(selectedPosition);
                            Toast.makeText(this, getString(R.string.file_renamed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.please_enter_valid_name), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An empty name creates nothing.
                    if (text.length() > 0) {
                        // Built from the cache dir, the current path and the prefixed name. An
                        // existing folder of that name is left as is and no reload happens.
                        File file = new File(getCacheDir().getAbsolutePath() + "/" + getCurrentPath() + "/" + "1_4_3_2" + text);
                        if (!file.exists()) {
                            file.mkdir();
                            Log.e("JC_VaultActivity", "Folder Created " + file.getAbsolutePath());
                            loadFolder(getCurrentPath(), false, null);
                        }
                    }
                }
                break;
        }
    }

    /**
     * The external-cache copy made for opening or sharing. Each open or share replaces this
     * reference, and onActivityResult deletes the copy it names.
     */
    private File tempFile;

    /**
     * Restores every selected item in the background. Files go through restoreFile with the
     * destination stored in shared preferences under their vault path. Folders go through
     * restoreDirectory and are deleted afterwards only if every file inside was restored.
     */
    class UnhideTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog != null) loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Walks VaultManager's shared list by index off the UI thread. The list is pruned only
            // in onPostExecute.
            for (int i = 0; i < VaultManager.getInstance().getItems().size(); i++) {
                if (VaultManager.getInstance().getItems().get(i).isSelected()) {
                    // For a plain file, an empty stored path sends restoreFile to the app's folder
                    // on external storage.
                    if (VaultManager.getInstance().getItems().get(i).getType() == 4) {
                        // in case this is a folder we just restore everything, then delete the
                        // folder unless a file in it could not be restored
                        if (restoreDirectory(VaultManager.getInstance().getItems().get(i).getPath()))
                            deleteRecursive(new File(VaultManager.getInstance().getItems().get(i).getPath()));
                    } else {
                        // since this is not a folder we just get restore it normally
                        restoreFile(VaultManager.getInstance().getItems().get(i).getPath(), getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(VaultManager.getInstance().getItems().get(i).getPath(), ""), VaultManager.getInstance().getItems().get(i).getName());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (loadingDialog != null) loadingDialog.dismiss();
            // Every selected item is dropped from the list whether or not its restore succeeded,
            // then the toolbar and adapter are reset.
            Iterator<FileItem> iterator = VaultManager.getInstance().getItems().iterator();
            while (iterator.hasNext()) {
                FileItem item = iterator.next();
                if (item.isSelected()) {
                    iterator.remove();
                }
            }
            multiSelectGroup.setVisibility(View.GONE);
            buttonsGroup.setVisibility(View.VISIBLE);
            fileAdapter.refresh();
        }
    }

    /**
     * Moves each picked item into the folder being shown. Files are moved by copy-and-delete, and
     * folders are recreated, filled and then deleted at the source once every child has moved.
     */
    class MoveTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog != null) loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Captured once, so the destination is the folder shown when the move-here button was
            // tapped.
            String currentPath = getCurrentPath();
            for (Iterator<Map.Entry<String, FileItem>> it = selectedItems.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, FileItem> item = it.next();
                // perform file move here
                if (item.getValue().getType() != 4) {
                    // this means this is not a folder type and we move it normally
                    moveFile(item.getValue().getName(), item.getValue().getPath(), currentPath);
                } else {
                    // When moveFolder returns false, the source folder is left in place along with
                    // any children that were not moved.
                    boolean moveResult = moveFolder(item.getValue().getName(), item.getValue().getPath(), currentPath);
                    // in case we moved the folder successfully then we delete the previous folder
                    if (moveResult) {
                        File dir = new File(item.getValue().getPath());
                        deleteRecursive(dir);
                    }
                }
                // Each entry is removed as it is processed, so the picks map is empty when the
                // loop ends.
                it.remove();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (loadingDialog != null) loadingDialog.dismiss();
            // Drops the selected items from the list, leaves move mode and reloads the destination
            // folder in normal mode.
            Iterator<FileItem> iterator = VaultManager.getInstance().getItems().iterator();
            while (iterator.hasNext()) {
                FileItem item = iterator.next();
                if (item.isSelected()) {
                    iterator.remove();
                }
            }
            multiSelectGroup.setVisibility(View.GONE);
            buttonsGroup.setVisibility(View.VISIBLE);
            fileAdapter.refresh();

            // A fresh map, so no stale picks carry into the next move.
            selectedItems = new HashMap<>();
            moveMode = false;
            loadFolder(getCurrentPath(), moveMode, null);
        }
    }

    /**
     * Deletes every selected item from disk in the background, then removes them from the list and
     * shows a count-based toast.
     */
    class DeleteTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog != null) loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each selected path is removed recursively, so a selected folder loses all its
            // contents.
            for (int i = 0; i < VaultManager.getInstance().getItems().size(); i++) {
                if (VaultManager.getInstance().getItems().get(i).isSelected()) {
                    // file should be deleted here
                    deleteRecursive(new File(VaultManager.getInstance().getItems().get(i).getPath()));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (loadingDialog != null) loadingDialog.dismiss();
            // Counts the removed entries so the toast can use the singular message for exactly one
            // item and the plural one for anything else, including zero.
            int count = 0;
            Iterator<FileItem> iterator = VaultManager.getInstance().getItems().iterator();
            while (iterator.hasNext()) {
                FileItem item = iterator.next();
                if (item.isSelected()) {
                    count++;
                    iterator.remove();
                }
            }
            multiSelectGroup.setVisibility(View.GONE);
            buttonsGroup.setVisibility(View.VISIBLE);
            fileAdapter.refresh();
            Toast.makeText(JC_VaultActivity.this, count == 1 ? getString(R.string.file_deleted) : getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the media scanner to index the file so galleries and players see it. The completion
     * callback does nothing.
     */
    public void scanMediaFile(File photo) {
        MediaScannerConnection.scanFile(this, new String[]{photo.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Copies a vault file out to its stored location or the app folder, then deletes the vault
     * copy and has the new file scanned. Returns whether the file was restored.
     */
    private boolean restoreFile(String path, String newPath, String name) {
        // A missing source returns false straight away.
        File sourceFile = new File(path);
        if (sourceFile.exists()) {
            try {
                File destinationFile;
                // With no stored original location, the file goes into a folder named after the
                // app at the external storage root. That folder is created if absent.
                if (newPath.length() == 0) {
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name));
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    destinationFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + name);
                } else {
                    destinationFile = new File(newPath);
                }
                // The whole file is copied with one transferFrom call. Both channels are closed by
                // try-with-resources before the source is deleted.
                try (FileChannel src = new FileInputStream(sourceFile).getChannel();
                     FileChannel dst = new FileOutputStream(destinationFile).getChannel()) {
                    if (src != null) {
                        dst.transferFrom(src, 0, src.size());
                    }
                }
                // The vault copy is removed only after a copy without exception. Any exception
                // skips this, keeps the source and returns false.
                sourceFile.delete();

                scanMediaFile(destinationFile);
                final String filePath = destinationFile.getAbsolutePath();
                // This method runs from UnhideTask's background thread, so the toast is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(JC_VaultActivity.this, getString(R.string.file_restored) + filePath, Toast.LENGTH_SHORT).show();
                    }
                });
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * A missing source makes this a no-op. Copy errors are caught and logged. Returns whether the
     * target holds the file.
     */
    private boolean copyFile(File sourceFile, File targetFile, boolean deleteResults) {
        // A missing source returns false without creating the target.
        if (sourceFile.exists()) {

            // Copying a file onto itself would truncate it when the output stream opens, so
            // identical paths count as done without copying.
            if (sourceFile.getAbsolutePath().equals(targetFile.getAbsolutePath())) {
                return true;
            }

            try (FileChannel src = new FileInputStream(sourceFile).getChannel();
                 FileChannel dst = new FileOutputStream(targetFile).getChannel()) {
                if (src != null) {
                    dst.transferFrom(src, 0, src.size());
                }

                // deleteResults true turns the copy into a move: the source is deleted and the new
                // file is scanned. Open and share pass false so the vault file stays.
                if (deleteResults) {
                    sourceFile.delete();
                    scanMediaFile(targetFile);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Deletes children before the entry itself, since File.delete removes only empty directories.
     * The return value reflects only the top-level delete, and any exception gives false.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {
                File[] list = fileOrDirectory.listFiles();
                for (File child : list) {
                    deleteRecursive(child);
                }
            }
            return fileOrDirectory.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns whether every file under the folder was restored.
     */
    private boolean restoreDirectory(String path) {
        // Strips the cache dir, the current path and one separator to leave the folder's path
        // relative to the view being shown. Because getCurrentPath() ends in "/" and no slash is
        // added after the cache dir, the +1 makes up for it. Example: cache "/data/c", current
        // "1_4_3_2A/", path "/data/c/1_4_3_2A/1_4_3_2B" gives 7 + 9 + 1 = 17, so relativePath is
        // "1_4_3_2B" and then "B".
        String relativePath = path.substring((getCacheDir().getAbsolutePath() + getCurrentPath()).length() + 1);
        // Removes every prefix, so nested vault names map to plain folder names on external
        // storage.
        relativePath = relativePath.replace("1_4_3_2", "");
        // Mirrors the folder's position under the app's folder on external storage, and each
        // restored file inside it goes here.
        File parentFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + relativePath);
        // mkdirs also makes the app folder when nothing was restored there yet; nested levels are
        // made by the call for their parent before recursion reaches their children.
        parentFolder.mkdirs();
        File subFolder = new File(path);
        File[] childFileList = subFolder.listFiles();
        boolean restored = true;
        // listFiles returns null when the path is not a readable directory. Then nothing is
        // restored and the result stays true.
        if (childFileList != null)
            for (int i = 0; i < childFileList.length; i++) {
                if (childFileList[i].isDirectory()) {
                    restored &= restoreDirectory(childFileList[i].getAbsolutePath());
                    Log.e("RESTORE", "Folder: " + childFileList[i].getAbsolutePath());
                } else {
                    restored &= restoreFile(childFileList[i].getAbsolutePath(), parentFolder.getAbsolutePath() + File.separator + childFileList[i].getName(), childFileList[i].getName());
                    Log.e("RESTORE", "File: " + childFileList[i].getAbsolutePath());
                }
            }
        return restored;
    }

}
