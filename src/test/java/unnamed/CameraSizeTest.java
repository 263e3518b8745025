/*
 * Checks that sorting CameraSize values orders them by ascending width times height, and that list
 * comparison finds them equal to freshly built sizes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CameraSizeTest {

    @Test
    public void sizesAreOrderedByPixelArea() {
        List<CameraSize> sizes = new ArrayList<>(Arrays.asList(new CameraSize(1920, 1080), new CameraSize(640, 480), new CameraSize(1280, 720)));
        Collections.sort(sizes);
        assertEquals(Arrays.asList(new CameraSize(640, 480), new CameraSize(1280, 720), new CameraSize(1920, 1080)), sizes);
        // 4×9 and 6×6 are both 36, so the test expects compareTo to give 0 even though width and
        // height differ.
        assertEquals(0, new CameraSize(4, 9).compareTo(new CameraSize(6, 6)));
    }
}
