/*
 * Tests the vault's add screen by opening the Photos folder, pressing add, and following each path
 * a user can take. A picture picked from the gallery is moved into the folder and its old path is
 * kept. A camera shot is taken in after the screen is rebuilt. A note is written as a text file
 * and can later be edited in place. Each check reads the real files in the app's cache dir and the
 * shared preferences, so the tests prove what reached disk and not only what the screens show.
 */
package jay.mataji.calendar.files;

import static jay.mataji.calendar.Screens.follow;
import static jay.mataji.calendar.Screens.start;
import static jay.mataji.calendar.Screens.started;
import static jay.mataji.calendar.files.VaultTest.makeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import jay.mataji.calendar.R;
import jay.mataji.calendar.Screens;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddItemsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The Photos folder as it sits on disk, carrying the prefix that the vault's list leaves out
     * of the name it shows.
     */
    private final File photos = new File(context.getCacheDir(), "1_4_3_2Photos");
    private JC_VaultActivity vault;

    @Before
    public void setUp() {
        // Granting these up front lets the add button go straight to its screen; without them the
        // vault first asks for permissions, as VaultTest.addAsksForPermissionsFirst shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /** Opens the vault's Photos folder and its add screen. */
    private JC_AddItemsActivity addToPhotos() {
        // Kept in the field so capturedPhotoMovesIntoTheFolder can read this vault's list after
        // the camera result.
        vault = Screens.openVault();
        // Row 1 is Photos, because a fresh vault lists Files, Photos and Videos in that order.
        Screens.tapRow(vault, 1);
        vault.findViewById(R.id.imgAddFiles).performClick();
        return follow(vault, JC_AddItemsActivity.class);
    }

    private CreateFileActivity saveNote(CreateFileActivity note, String title, String body) {
        ((EditText) note.findViewById(R.id.etxFileTittle)).setText(title);
        ((EditText) note.findViewById(R.id.etxFileBody)).setText(body);
        note.findViewById(R.id.imgSave).performClick();
        return note;
    }

    @Test
    public void pickedPictureIsHiddenWithItsOriginalPath() throws IOException {
        File picture = makeFile(new File(Environment.getExternalStorageDirectory(), "DCIM"), "p.jpg");
        // A song the gallery has to leave out, since the count below expects only the picture.
        makeFile(new File(Environment.getExternalStorageDirectory(), "Music"), "song.mp3");
        JC_AddItemsActivity add = addToPhotos();
        add.findViewById(R.id.btnGalleryPicture).performClick();
        JC_GalleryActivity gallery = follow(add, JC_GalleryActivity.class);
        ListView list = gallery.findViewById(R.id.listGallery);
        assertEquals(1, list.getCount());
        // Selects the only row, which the hide button then acts on.
        list.performItemClick(list.getChildAt(0), 0, 0);
        gallery.findViewById(R.id.btnHide).performClick();

        File hidden = new File(photos, "p.jpg");
        assertTrue(hidden.exists());
        assertFalse(picture.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The preference keyed by the hidden file's path holds where it came from, which unhide
        // later reads; the "" default makes a missing entry fail.
        assertEquals(picture.getAbsolutePath(), context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(hidden.getAbsolutePath(), ""));
    }

    @Test
    public void capturedPhotoMovesIntoTheFolder() throws IOException {
        // Reporting a camera lets the camera button start the capture intent.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        JC_AddItemsActivity add = addToPhotos();
        add.findViewById(R.id.btnCameraPicture).performClick();
        Intent capture = started(add);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The file name is the last segment of the output Uri the screen gave the camera.
        String name = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        // Writes the shot in the external cache dir under the requested name, as the camera would.
        File shot = makeFile(context.getExternalCacheDir(), name);
        // The system destroys the screen while the camera is open and makes it again for the result.
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(add, state);
        // The new instance has only the old intent and the saved Bundle, so the result below must
        // be handled from what survives there.
        add = Robolectric.buildActivity(JC_AddItemsActivity.class, add.getIntent()).setup(state).get();
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(new File(photos, name).exists());
        assertFalse(shot.exists());
        Screens.idleFor(500);
        // The vault, still showing Photos, reloads its list and now holds the single moved photo.
        assertEquals(1, ((RecyclerView) vault.findViewById(R.id.recyclerVault)).getAdapter().getItemCount());
    }

    @Test
    public void noteIsWrittenInTheFolder() throws IOException {
        JC_AddItemsActivity add = addToPhotos();
        add.findViewById(R.id.btnCreateFile).performClick();
        CreateFileActivity note = saveNote(follow(add, CreateFileActivity.class), "shopping", "milk");
        // The note is saved as the title plus .txt inside the folder and holds only the body text.
        assertEquals("milk", new String(Files.readAllBytes(new File(photos, "shopping.txt").toPath())));
        assertTrue(note.isFinishing());
    }

    @Test
    public void noteNeedsTitleAndBody() {
        // Started with no extras, unlike the add path, which gives no folder to write into.
        CreateFileActivity note = start(CreateFileActivity.class, new Intent());
        saveNote(note, "", "milk");
        assertEquals(note.getString(R.string.enter_valid_tittle_and_body), ShadowToast.getTextOfLatestToast());
        saveNote(note, "shopping", "");
        // Both attempts show a toast, and the count of two proves the second attempt was refused
        // as well.
        assertEquals(2, ShadowToast.shownToastCount());
        // No file appears at the cache root, and the screen stays open for another try.
        assertFalse(new File(context.getCacheDir(), "shopping.txt").exists());
        assertFalse(note.isFinishing());
    }

    @Test
    public void noteOpenedFromTheVaultIsSavedInPlace() throws IOException {
        File note = makeFile(photos, "list.txt");
        JC_VaultActivity vault = Screens.openVault();
        Screens.tapRow(vault, 1);
        // Inside Photos the only item, list.txt, is row 0.
        Screens.tapRow(vault, 0);
        CreateFileActivity editor = follow(vault, CreateFileActivity.class);
        // The editor shows the text that makeFile wrote, followed by a newline.
        assertEquals("content of list.txt\n", ((EditText) editor.findViewById(R.id.etxFileBody)).getText().toString());
        saveNote(editor, "list", "eggs");
        assertEquals("eggs", new String(Files.readAllBytes(note.toPath())));
        // Saving rewrites the opened file and does not create a copy at the vault's root.
        assertFalse(new File(context.getCacheDir(), "list.txt").exists());
    }
}
