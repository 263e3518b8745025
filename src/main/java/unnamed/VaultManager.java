/*
 * Singleton shared by the screens and FileAdapter, holding the one current item list and the
 * folder names along the current path. load resets both from a path under the app's cache
 * directory, and addItems walks that folder, sorting folders first and recursing into marker
 * folders when folder rows are not wanted. Only directories whose names start with the marker are
 * vault folders; others are skipped entirely. clearSelection acts on the current list only.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Holds the items of the open vault folder and the stack of folders opened to reach it.
 */
public class VaultManager {

    private static final String FOLDER_MARKER = "1_4_3_2";
    private static VaultManager instance;

    private ArrayList<FileItem> items = new ArrayList<>();
    private final ArrayList<String> pathStack = new ArrayList<>();

    public static synchronized VaultManager getInstance() {
        if (instance == null) instance = new VaultManager();
        return instance;
    }

    /**
     * Lists the folder at path ("1_4_3_2A/1_4_3_2B/", "" for the root) of the private cache:
     * marker folders first, then files, each by name. Without folderMode the files of every
     * folder below are listed, without folder rows. Items whose path is in picked (being moved)
     * are left out. A new list is made, so an adapter still showing the old one stays consistent.
     */
    public void load(Context context, String path, HashMap<String, FileItem> picked, boolean folderMode) {
        // Rebuilt from the path each time: "1_4_3_2A/1_4_3_2B/" splits into two names and a
        // trailing empty part, giving two entries, and the root gives none.
        pathStack.clear();
        for (String folder : path.split("/")) {
            if (folder.length() > 0) pathStack.add(folder);
        }
        items = new ArrayList<>();
        addItems(new File(context.getCacheDir(), path), picked, folderMode);
    }

    private void addItems(File folder, HashMap<String, FileItem> picked, boolean folderMode) {
        File[] files = folder.listFiles();
        if (files == null) return;
        // Directories sort before files; within each group names compare case-insensitively, so b
        // sorts after A.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File file : files) {
            // picked is keyed by absolute path, and a picked folder is skipped together with
            // everything in it.
            if (picked != null && picked.containsKey(file.getAbsolutePath())) continue;
            if (file.isDirectory()) {
                // Directories without the marker are neither listed nor searched.
                if (!file.getName().startsWith(FOLDER_MARKER)) continue;
                if (folderMode) {
                    // The marker is cut from the shown and given name but stays in the path.
                    String name = file.getName().substring(FOLDER_MARKER.length());
                    items.add(new FileItem(name, name, file.getAbsolutePath(), 4));
                } else {
                    // Each subfolder's files keep their own sort, so the flat list comes grouped
                    // by folder rather than sorted as a whole.
                    addItems(file, picked, false);
                }
            } else {
                items.add(new FileItem(file.getName(), file.getName(), file.getAbsolutePath(), FileItem.typeOf(file.getName())));
            }
        }
    }

    public ArrayList<FileItem> getItems() {
        return items;
    }

    public ArrayList<String> getPathStack() {
        return pathStack;
    }

    public void clearSelection() {
        for (FileItem item : items) {
            item.setSelected(false);
        }
    }
}
