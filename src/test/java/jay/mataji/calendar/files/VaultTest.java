/*
 * Tests the vault's main screen through its real folders in the app's cache dir, using the list,
 * dialogs and toasts the way a user would. The helpers find rows by their shown titles, tap views
 * with a check that they respond, and wait on the looper after each action. AsyncTask work runs
 * inline so that loads finish within a tap. The tests cover browsing and the back key, grid and
 * file modes, the options menu, and creating, renaming, deleting, moving, unhiding and sharing
 * single items and selections. They also cover what each file type opens and the permission
 * request made before adding items.
 */
package jay.mataji.calendar.files;

import static jay.mataji.calendar.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jay.mataji.calendar.R;
import jay.mataji.calendar.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * h1000dp gives a tall screen so that the list lays out every row, because the helpers need a view
 * holder for each title they read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class VaultTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private JC_VaultActivity vault;

    @Before
    public void setUp() {
        // AsyncTasks run doInBackground on the calling thread, so background loads finish within a
        // tap, while the results they post back still wait for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Creates the folder and any missing parents, then writes "content of " plus the name, the
     * text that AddItemsTest reads back; an existing file is overwritten.
     */
    static File makeFile(File folder, String name) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("content of " + name);
        }
        return file;
    }

    private File cache(String path) {
        // cache("") is the vault's root, and folders in these paths carry the 1_4_3_2 prefix that
        // the list hides.
        return new File(context.getCacheDir(), path);
    }

    private void open() {
        vault = Screens.openVault();
    }

    private void tap(View view) {
        // performClick returns true only when the view has a click listener, so tapping a view
        // that is not wired up fails here.
        assertTrue(view.performClick());
        Screens.idleFor(500);
    }

    private RecyclerView list() {
        return vault.findViewById(R.id.recyclerVault);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            // A row that is not laid out has no holder, which ends in a NullPointerException.
            titles.add(((TextView) list().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtName)).getText().toString());
        }
        return titles;
    }

    private View row(String title) {
        // A missing title gives index -1, then no holder and a NullPointerException rather than an
        // assertion message.
        return list().findViewHolderForAdapterPosition(titles().indexOf(title)).itemView;
    }

    private String title() {
        return ((TextView) vault.findViewById(R.id.txtTittle)).getText().toString();
    }

    /** Taps the row's menu icon, then the option. */
    private void option(String title, int option) {
        tap(row(title).findViewById(R.id.imgSeparatorSettings));
        // The row's options open in a dialog, and the latest dialog shown holds the option
        // buttons.
        tap(ShadowDialog.getLatestDialog().findViewById(option));
    }

    private void enterName(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etxFolderName)).setText(name);
        tap(dialog.findViewById(R.id.btnDialogFolderOK));
    }

    private void back() {
        // Calls the activity's back handling directly, as the back key would.
        vault.onBackPressed();
        Screens.idleFor(500);
    }

    @Test
    public void firstRunMakesTheDefaultFolders() {
        open();
        // Only the three default folders, sorted by name; on disk they carry the prefix, and the
        // root's title is Vault.
        assertEquals(Arrays.asList("Files", "Photos", "Videos"), titles());
        assertTrue(cache("1_4_3_2Photos").isDirectory());
        assertEquals("Vault", title());
    }

    @Test
    public void folderOpensAndBackGoesUp() throws IOException {
        makeFile(cache("1_4_3_2Photos/1_4_3_2Summer"), "a.jpg");
        open();
        tap(row("Photos"));
        assertEquals("Photos", title());
        assertEquals(View.VISIBLE, vault.findViewById(R.id.imgBack).getVisibility());
        tap(row("Summer"));
        assertEquals("Summer", title());
        assertEquals(Arrays.asList("a.jpg"), titles());
        back();
        // Two backs climb from Summer to Photos and then to the root.
        back();
        assertEquals("Vault", title());
        assertEquals(View.GONE, vault.findViewById(R.id.imgBack).getVisibility());
        // At the root the back icon is gone, and the screen did not finish.
        assertFalse(vault.isFinishing());
    }

    @Test
    public void backTwiceAtTheRootExits() {
        open();
        back();
        // The first back at the root only shows a warning toast.
        assertEquals(vault.getString(R.string.press_again_back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(vault.isFinishing());
        back();
        assertTrue(vault.isFinishing());
    }

    @Test
    public void gridAndFileModesReload() throws IOException {
        makeFile(cache("1_4_3_2Photos"), "a.jpg");
        open();
        tap(vault.findViewById(R.id.imgGridList));
        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);
        // A grid cell stacks its views, and its name still gets a width.
        assertTrue(row("Photos").findViewById(R.id.txtName).getWidth() > 0);
        tap(vault.findViewById(R.id.imgFolderFile));
        // In file mode the root lists the files inside folders, so a.jpg from Photos shows while
        // the folders drop out.
        assertEquals(Arrays.asList("a.jpg"), titles());
        tap(vault.findViewById(R.id.imgFolderFile));
        // A second tap returns to folder mode.
        assertEquals(Arrays.asList("Files", "Photos", "Videos"), titles());
    }

    @Test
    public void optionsMenuExpandsAndCollapses() {
        open();
        View addItems = vault.findViewById(R.id.linearHolderAddItems);
        tap(vault.findViewById(R.id.imgOptions));
        assertEquals(View.VISIBLE, addItems.getVisibility());
        // Each risen row shows whole, not clipped by the rows' holder.
        for (int id : new int[]{R.id.linearHolderAppLock, R.id.linearHolderAddItems, R.id.linearHolderCreateFolder}) {
            View rising = vault.findViewById(id);
            Rect shown = new Rect();
            // getGlobalVisibleRect returns false when nothing shows, and equal sizes prove that no
            // part of the row is clipped.
            assertTrue(rising.getGlobalVisibleRect(shown));
            assertEquals(rising.getWidth() + "x" + rising.getHeight(), shown.width() + "x" + shown.height());
        }
        tap(vault.findViewById(R.id.imgOptions));
        // Collapsing hides the rows with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, addItems.getVisibility());
    }

    @Test
    public void createFolderNeedsAName() {
        open();
        tap(vault.findViewById(R.id.imgCreateFolder));
        enterName("");
        // An empty name creates no folder, so the list still has three items.
        assertEquals(3, titles().size());
        tap(vault.findViewById(R.id.imgCreateFolder));
        enterName("Trips");
        assertTrue(cache("1_4_3_2Trips").isDirectory());
        // The new folder is sorted among the others by name.
        assertEquals(Arrays.asList("Files", "Photos", "Trips", "Videos"), titles());
    }

    @Test
    public void renameKeepsTheExtension() throws IOException {
        makeFile(cache(""), "a.jpg");
        open();
        option("a.jpg", R.id.btnRename);
        enterName("");
        // An empty new name is refused with a toast.
        assertEquals(vault.getString(R.string.please_enter_valid_name), ShadowToast.getTextOfLatestToast());
        option("a.jpg", R.id.btnRename);
        enterName("trip");
        // The old extension is put back after the new name.
        assertTrue(cache("trip.jpg").exists());
        assertFalse(cache("a.jpg").exists());
        assertTrue(titles().contains("trip.jpg"));
    }

    @Test
    public void deleteOneThenSeveral() throws IOException {
        makeFile(cache(""), "a.jpg");
        makeFile(cache(""), "b.txt");
        makeFile(cache(""), "c.mp3");
        open();
        option("a.jpg", R.id.btnDelete);
        assertFalse(cache("a.jpg").exists());
        assertEquals(vault.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());

        // A long click starts select mode and shows the delete icon for the selection.
        assertTrue(row("b.txt").performLongClick());
        Screens.idle();
        assertEquals(View.VISIBLE, vault.findViewById(R.id.imgMultipleSelectDelete).getVisibility());
        // In select mode a tap adds the row to the selection instead of opening it.
        tap(row("c.mp3"));
        tap(vault.findViewById(R.id.imgMultipleSelectDelete));
        assertFalse(cache("b.txt").exists());
        assertFalse(cache("c.mp3").exists());
        // Deleting several items uses the plural toast.
        assertEquals(vault.getString(R.string.files_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Files", "Photos", "Videos"), titles());
    }

    @Test
    public void cancelledOptionsLeaveNothingSelected() throws IOException {
        makeFile(cache(""), "a.jpg");
        makeFile(cache(""), "b.txt");
        open();
        tap(row("a.jpg").findViewById(R.id.imgSeparatorSettings));
        // Cancelling the dialog must drop a.jpg's pending selection, or the next delete takes it
        // as well.
        ShadowDialog.getLatestDialog().cancel();
        Screens.idle();
        option("b.txt", R.id.btnDelete);
        assertTrue(cache("a.jpg").exists());
        assertFalse(cache("b.txt").exists());
    }

    @Test
    public void backLeavesTheSelection() throws IOException {
        makeFile(cache(""), "a.jpg");
        open();
        assertTrue(row("a.jpg").performLongClick());
        Screens.idle();
        // Back here leaves select mode without warning about exit: the settings icon returns and
        // the screen stays open.
        back();
        assertEquals(View.GONE, vault.findViewById(R.id.imgMultipleSelectDelete).getVisibility());
        assertEquals(View.VISIBLE, vault.findViewById(R.id.imgSettings).getVisibility());
        assertFalse(vault.isFinishing());
    }

    @Test
    public void fileAndFolderMoveIntoAnotherFolder() throws IOException {
        makeFile(cache(""), "a.jpg");
        makeFile(cache("1_4_3_2Trips"), "b.jpg");
        open();
        option("a.jpg", R.id.btnMove);
        assertEquals(View.VISIBLE, vault.findViewById(R.id.imgMoveHere).getVisibility());
        // While it is being moved, the item is left out of the list.
        assertFalse(titles().contains("a.jpg"));
        tap(row("Photos"));
        tap(vault.findViewById(R.id.imgMoveHere));
        assertTrue(cache("1_4_3_2Photos/a.jpg").exists());
        assertFalse(cache("a.jpg").exists());

        back();
        assertTrue(row("Trips").performLongClick());
        tap(vault.findViewById(R.id.imgMultipleSelectMove));
        tap(row("Videos"));
        // While moving, the title adds the move_here text to the folder's name.
        assertEquals("Videos" + vault.getString(R.string.move_here), title());
        tap(vault.findViewById(R.id.imgMoveHere));
        assertTrue(cache("1_4_3_2Videos/1_4_3_2Trips/b.jpg").exists());
        // The folder moves with everything in it, and its old directory is removed.
        assertFalse(cache("1_4_3_2Trips").exists());
    }

    @Test
    public void moveKeepsAFolderWhoseFilesCouldNotBeMoved() throws IOException {
        // The deepest folder is too long a path to be made again under Videos.
        File deep = cache("1_4_3_2Trips");
        while (deep.getAbsolutePath().length() < 3900) deep = new File(deep, "1_4_3_2" + "d".repeat(100));
        // The last folder's path is len + 1 + 7 + (4085 - len - 8) = 4085 characters, and c.jpg
        // makes 4091; under Videos the added "1_4_3_2Videos/" (14 characters) pushes both past
        // Linux's 4096-byte PATH_MAX.
        deep = new File(deep, "1_4_3_2" + "e".repeat(4085 - deep.getAbsolutePath().length() - 8));
        File hidden = makeFile(deep, "c.jpg");
        open();
        assertTrue(row("Trips").performLongClick());
        tap(vault.findViewById(R.id.imgMultipleSelectMove));
        tap(row("Videos"));
        tap(vault.findViewById(R.id.imgMoveHere));
        // The file could not be moved, so its source folder stays with the file inside.
        assertTrue(hidden.exists());
    }

    @Test
    public void unhideRestoresToTheStoredPlaceOrTheAppFolder() throws IOException {
        File original = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
        original.getParentFile().mkdirs();
        File hidden = makeFile(cache(""), "a.jpg");
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(hidden.getAbsolutePath(), original.getAbsolutePath()).commit();
        makeFile(cache(""), "b.txt");
        makeFile(cache("1_4_3_2Trips/1_4_3_2Day"), "c.jpg");
        open();
        option("a.jpg", R.id.btnUnhide);
        // Unhiding returns the file to its stored place and removes it from the vault.
        assertTrue(original.exists());
        assertFalse(hidden.exists());

        // Items with no stored place go to a folder named after the app in external storage.
        File appFolder = new File(Environment.getExternalStorageDirectory(), vault.getString(R.string.app_name));
        assertTrue(row("b.txt").performLongClick());
        tap(row("Trips"));
        tap(vault.findViewById(R.id.imgMultipleSelectUnhide));
        assertTrue(new File(appFolder, "b.txt").exists());
        // Unhidden folders lose the prefix and keep their nesting.
        assertTrue(new File(appFolder, "Trips/Day/c.jpg").exists());
        assertFalse(cache("1_4_3_2Trips").exists());
        // The emptied Trips is gone and only the default folders remain.
        assertEquals(Arrays.asList("Files", "Photos", "Videos"), titles());
    }

    @Test
    public void unhideKeepsAFolderWhoseFilesCouldNotBeRestored() throws IOException {
        // A file already named Trips in the app folder leaves no place for the folder.
        makeFile(new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name)), "Trips");
        File hidden = makeFile(cache("1_4_3_2Trips/1_4_3_2Day"), "c.jpg");
        open();
        option("Trips", R.id.btnUnhide);
        // Unhide fails for c.jpg, so the hidden folder and its file stay.
        assertTrue(hidden.exists());
    }

    @Test
    public void shareCopiesToTheExternalCacheAndAsksForAnApp() throws IOException {
        makeFile(cache(""), "a.jpg");
        open();
        option("a.jpg", R.id.btnShare);
        Intent chooser = started(vault);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File copy = new File(context.getExternalCacheDir(), "a.jpg");
        assertTrue(copy.exists());
        shadowOf(vault).receiveResult(chooser, 0, null);
        // The copy is removed once the chooser returns, even with no app chosen, while the hidden
        // file stays.
        assertFalse(copy.exists());
        assertTrue(cache("a.jpg").exists());
    }

    @Test
    public void folderOptionsHaveNoShare() {
        open();
        tap(row("Photos").findViewById(R.id.imgSeparatorSettings));
        // Folder options hide the share button.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btnShare).getVisibility());
    }

    @Test
    public void tappingAnItemOpensTheRightScreen() throws IOException {
        makeFile(cache("1_4_3_2Files"), "a.jpg");
        makeFile(cache("1_4_3_2Files"), "b.mp4");
        makeFile(cache("1_4_3_2Files"), "c.mp3");
        makeFile(cache("1_4_3_2Files"), "d.txt");
        makeFile(cache("1_4_3_2Files"), "e.pdf");
        open();
        tap(row("Files"));
        tap(row("a.jpg"));
        assertEquals(JC_PhotoPreviewActivity.class.getName(), started(vault).getComponent().getClassName());
        tap(row("b.mp4"));
        // 1 marks a video; the default 0 makes a missing extra fail.
        assertEquals(1, started(vault).getIntExtra("INTENT_FILE_TYPE", 0));
        tap(row("c.mp3"));
        Intent audio = started(vault);
        assertEquals(JC_VideoAudioPreviewActivity.class.getName(), audio.getComponent().getClassName());
        // The same player opens audio, marked with 2.
        assertEquals(2, audio.getIntExtra("INTENT_FILE_TYPE", 0));
        tap(row("d.txt"));
        Intent note = started(vault);
        assertEquals(CreateFileActivity.class.getName(), note.getComponent().getClassName());
        // The folder is passed as a path from the vault's root, with the prefix.
        assertEquals("/1_4_3_2Files", note.getStringExtra("INTENT_FOLDER_NAME"));
        tap(row("e.pdf"));
        Intent chooser = started(vault);
        // Any other type is copied to the external cache and offered to other apps through a
        // chooser wrapping a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertTrue(new File(context.getExternalCacheDir(), "e.pdf").exists());
    }

    @Test
    public void addAsksForPermissionsFirst() {
        open();
        tap(vault.findViewById(R.id.imgAddFiles));
        // Without permissions the add button asks for them first, with request code 12345.
        assertEquals(12345, shadowOf(vault).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        int granted = PackageManager.PERMISSION_GRANTED;
        // Delivers the system's answer with all three permissions granted, after which the add
        // screen starts.
        vault.onRequestPermissionsResult(12345, shadowOf(vault).getLastRequestedPermission().requestedPermissions, new int[]{granted, granted, granted});
        assertEquals(JC_AddItemsActivity.class.getName(), started(vault).getComponent().getClassName());
    }
}
