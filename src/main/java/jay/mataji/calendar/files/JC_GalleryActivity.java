/*
 * Walks external storage for files of the type given in GALLERY_TYPE, shows their names in a
 * multiple-choice list, and moves the checked ones into the folder INTENT_FOLDER_NAME under the
 * app's cache directory. onCreate fills files once through findFiles, and each list position
 * equals an index in files, which onClick relies on when it reads the checked positions. hideFile
 * copies each file, deletes the original and records the new-to-old path pair in the package-named
 * shared preferences. A local broadcast on LOCAL_BROADCAST_MANAGER_INTENT finishes the screen.
 */
package jay.mataji.calendar.files;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import jay.mataji.calendar.R;

import unnamed.FileItem;

/**
 * Lists the device's files of one type (GALLERY_TYPE: 0 picture, 1 video, 2 audio, 3 file) and
 * hides the picked ones in the vault folder INTENT_FOLDER_NAME, remembering where each came from.
 */
public class JC_GalleryActivity extends Activity implements View.OnClickListener {

    /**
     * Filled only by findFiles in onCreate; index i here is row i of the list, because names is
     * built from it in the same order.
     */
    private final ArrayList<File> files = new ArrayList<>();
    private ListView listView;
    private String folderName;

    // closes this screen when the local close broadcast arrives
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        folderName = getIntent().getStringExtra("INTENT_FOLDER_NAME");
        // With the extra absent the name is empty, so in hideFile the two separators fold into one
        // and the files land straight in the cache directory.
        if (folderName == null) folderName = "";
        // The depth-first walk runs on the main thread and finishes before the list is built.
        findFiles(Environment.getExternalStorageDirectory(), getIntent().getIntExtra("GALLERY_TYPE", 0));

        ArrayList<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        listView = findViewById(R.id.listGallery);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        findViewById(R.id.btnHide).setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
    }

    // Hidden folders, this app's own among them, are passed over.
    private void findFiles(File folder, int type) {
        // listFiles gives null for an unreadable folder, which ends this branch of the walk.
        File[] children = folder.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Dot-named files are skipped as well as dot-named folders.
            if (child.getName().startsWith(".")) continue;
            if (child.isDirectory()) {
                findFiles(child, type);
            } else if (FileItem.typeOf(child.getName()) == type) {
                files.add(child);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnHide) {
            // Keyed by list position; positions never checked read as false.
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < files.size(); i++) {
                if (checked.get(i)) hideFile(files.get(i));
            }
            // Set only for the hide button; the back arrow finishes with the default cancelled
            // result, so a caller can tell the two apart.
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Moves the file into the vault folder; its original path is stored under the new path, where
     * unhiding reads it back.
     */
    private void hideFile(File source) {
        // The file keeps its name, so a file of the same name already in the folder is written
        // over.
        File destination = new File(getCacheDir().getAbsolutePath() + File.separator + folderName + File.separator + source.getName());
        // Both streams are closed by try-with-resources before the source is deleted.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy keeps the source and records no path.
            return;
        }
        source.delete();
        // Both paths are absolute, the vault path as key; apply writes to disk in the background.
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString(destination.getAbsolutePath(), source.getAbsolutePath()).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("LOCAL_BROADCAST_MANAGER_INTENT"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
