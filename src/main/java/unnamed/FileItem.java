/*
 * Value holder for one vault entry: name, title and path can be changed, so a rename or move can
 * update the item in place, while the type is fixed when the item is made. typeOf maps a file
 * name's extension, case-insensitively, to the type numbers the adapter uses; type 4 comes only
 * from the code that creates folder items. The selected flag is the selection state the adapter
 * toggles and VaultManager clears.
 */
package unnamed;

import java.io.File;
import java.util.Locale;

/**
 * One row of the vault: a folder (type 4) or a file typed by its extension (0 photo, 1 video,
 * 2 audio, 3 other file).
 */
public class FileItem {

    private String name;
    private String displayName;
    private String path;
    private final int type;
    private boolean selected;

    public FileItem(String name, String displayName, String path, int type) {
        this.name = name;
        this.displayName = displayName;
        this.path = path;
        this.type = type;
    }

    /**
     * The type of a file by its extension: "a.JPG" gives 0, "b.mp4" 1, "c.mp3" 2, "d.pdf" 3.
     */
    public static int typeOf(String fileName) {
        // With no dot, lastIndexOf gives -1 and the whole name is taken, so notes gives type 3; a
        // name ending in a dot leaves an empty extension, also 3.
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        // matches must cover the whole extension, so jpeg2 is not a photo.
        if (extension.matches("jpe?g|png|gif|bmp|webp|heic")) return 0;
        if (extension.matches("mp4|3gp|mkv|webm|avi|mov|m4v")) return 1;
        if (extension.matches("mp3|wav|m4a|aac|ogg|flac|amr|mid")) return 2;
        return 3;
    }

    /**
     * The name given to rename, move and restore: a folder's without its marker.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The name on disk, read off the path so that it follows a rename.
     */
    public String getFileName() {
        // For a folder the path ends in the marker name, so this differs from getName there.
        return new File(path).getName();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
