/*
 * Tests the preview screens that the vault opens from its Photos folder. That folder is seeded
 * with three photos and a video, and each test taps a row in the vault and follows the screen it
 * starts. The photo screen pages through the photos only and wraps at both ends. It rotates the
 * shown page, and it deletes a photo from the disk, the pager and VaultManager's shared list
 * together. Sharing makes a copy that is dropped once the chooser returns, the intruder flag
 * narrows the pages to one file, and a video opens in the player from its hidden path.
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

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;

import jay.mataji.calendar.R;
import jay.mataji.calendar.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.VaultManager;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File photos = new File(context.getCacheDir(), "1_4_3_2Photos");
    private JC_PhotoPreviewActivity preview;

    @Before
    public void setUp() throws IOException {
        // Sorted by name these are rows 0 to 3 of the folder, so the tests tap a.jpg at 0, c.jpg
        // at 2 and d.mp4 at 3.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg", "d.mp4"}) {
            makeFile(photos, name);
        }
    }

    /** Opens the vault's Photos folder and taps the row at position. */
    private JC_VaultActivity tapInPhotos(int position) {
        JC_VaultActivity vault = Screens.openVault();
        Screens.tapRow(vault, 1);
        Screens.tapRow(vault, position);
        return vault;
    }

    private void openPhoto(int position) {
        preview = follow(tapInPhotos(position), JC_PhotoPreviewActivity.class);
    }

    private String title() {
        return ((TextView) preview.findViewById(R.id.txtTittle)).getText().toString();
    }

    private void click(int id) {
        preview.findViewById(id).performClick();
        // One second of looper time lets page changes and other posted work finish before the
        // title is read.
        Screens.idleFor(1000);
    }

    private ViewPager pager() {
        return preview.findViewById(R.id.viewPager);
    }

    @Test
    public void opensOnTheTappedPhotoAndWrapsAround() {
        openPhoto(2);
        assertEquals("c.jpg", title());
        // The video is not a page, so next from c.jpg, the last photo, wraps to a.jpg, and
        // previous then wraps back to c.jpg.
        click(R.id.imgNext);
        assertEquals("a.jpg", title());
        click(R.id.imgPrevious);
        assertEquals("c.jpg", title());
        click(R.id.imgPrevious);
        assertEquals("b.jpg", title());
    }

    @Test
    public void rotateTurnsTheShownPage() {
        openPhoto(0);
        // Right, right, left nets one quarter turn right, so exactly one page, the one shown, ends
        // at 90 degrees.
        click(R.id.imgRotateRight);
        click(R.id.imgRotateRight);
        click(R.id.imgRotateLeft);
        int turned = 0;
        for (int i = 0; i < pager().getChildCount(); i++) {
            if (pager().getChildAt(i).getRotation() == 90) turned++;
        }
        assertEquals(1, turned);
    }

    @Test
    public void deleteRemovesFilePageAndItemAndLeavesAfterTheLast() {
        openPhoto(0);
        click(R.id.imgDelete);
        assertFalse(new File(photos, "a.jpg").exists());
        // Deleting a.jpg removes its file and its page and shows the next photo, b.jpg.
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("b.jpg", title());
        // VaultManager's single instance holds the item list shared with the vault, now b.jpg,
        // c.jpg and d.mp4.
        assertEquals(3, VaultManager.getInstance().getItems().size());
        click(R.id.imgDelete);
        click(R.id.imgDelete);
        // Deleting the last photo finishes the screen and leaves only d.mp4 in the list.
        assertTrue(preview.isFinishing());
        assertEquals(1, VaultManager.getInstance().getItems().size());
    }

    @Test
    public void shareCopiesThePhotoAndAsksForAnApp() {
        openPhoto(0);
        click(R.id.imgShare);
        assertTrue(new File(context.getExternalCacheDir(), "a.jpg").exists());
        Intent chooser = started(preview);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // 0 is RESULT_CANCELED, so even a chooser closed with no app chosen removes the shared
        // copy.
        shadowOf(preview).receiveResult(chooser, 0, null);
        assertFalse(new File(context.getExternalCacheDir(), "a.jpg").exists());
    }

    @Test
    public void intruderFlagListsOnlyIntruderPhotos() throws IOException {
        // Made at the cache root, outside Photos.
        File intruder = makeFile(context.getCacheDir(), "0_0_0_0intruder_1.jpg");
        preview = start(JC_PhotoPreviewActivity.class, new Intent()
                .putExtra("INTENT_FILE_PATH", intruder.getAbsolutePath())
                .putExtra("INTENT_OPEN_FROM_INTRUDER_ACTIVITY", true));
        // With the intruder flag only this file becomes a page, and the jpgs in Photos are left
        // out; its title drops the file's prefix.
        assertEquals(1, pager().getAdapter().getCount());
        assertEquals("intruder_1.jpg", title());
    }

    @Test
    public void videoScreenPlaysTheTappedFile() {
        JC_VideoAudioPreviewActivity player = follow(tapInPhotos(3), JC_VideoAudioPreviewActivity.class);
        assertEquals("d.mp4", ((TextView) player.findViewById(R.id.txtTittle)).getText().toString());
        VideoView video = player.findViewById(R.id.videoView);
        // The player reads the hidden file where it is, with no copy made.
        assertEquals(new File(photos, "d.mp4").getAbsolutePath(), shadowOf(video).getVideoPath());
    }
}
