package jay.mataji.calendar.files;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;

import jay.mataji.calendar.R;
import jay.mataji.calendar.files.helper.JC_CustomViewPager;

import android.support.v4.content.LocalBroadcastManager;
import unnamed.FileItem;
import unnamed.PhotoPagerAdapter;
import unnamed.VaultManager;
import android.support.v4.view.ViewPager;

/**
 * Activity class for showing photo preview screen
 */
public class JC_PhotoPreviewActivity extends Activity implements View.OnClickListener {

    /**
     * Closes this screen when a "LOCAL_BROADCAST_MANAGER_INTENT" broadcast arrives. It is
     * registered in onResume and unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new FinishReceiver();
    ImageView previewImage;
    PhotoPagerAdapter adapter;
    JC_CustomViewPager viewPager;
    TextView titleText;
    /**
     * Cached size of items. It must be reset whenever items changes, because changePage wraps
     * around against it.
     */
    int count;
    String filePath;
    File sharedFile;
    boolean fromIntruder = false;
    /**
     * Backing list for the pager. The adapter, the title and the delete action all index it by the
     * pager's current position, so it has to hold the same entries the adapter shows.
     */
    ArrayList<FileItem> items = new ArrayList<>();

    /**
     * Callback method for the onCreate method of the activity
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);


        titleText = findViewById(R.id.txtTittle);

        //Setting click listeners for the image resource
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgDelete).setOnClickListener(this);
        findViewById(R.id.imgShare).setOnClickListener(this);
        findViewById(R.id.imgPrevious).setOnClickListener(this);
        findViewById(R.id.imgRotateLeft).setOnClickListener(this);
        findViewById(R.id.imgRotateRight).setOnClickListener(this);
        findViewById(R.id.imgNext).setOnClickListener(this);

        previewImage = findViewById(R.id.imgPreview);

        //Extracting the data send by previous activities
        filePath = getIntent().getStringExtra("INTENT_FILE_PATH");

        // Chooses where the list comes from: false uses the vault entries, true scans the cache
        // directory for intruder photos.
        fromIntruder = getIntent().getBooleanExtra("INTENT_OPEN_FROM_INTRUDER_ACTIVITY", false);

        //Creating list of items
        if(!fromIntruder) {
            for (FileItem item : VaultManager.getInstance().getItems()) {
                // Only entries of type 0 are shown, the same type given to the intruder entries
                // built below.
                if (item.getType() == 0) {
                    items.add(item);
                }
            }
        }else{
            // listFiles returns null when the directory can't be read, so the scan is skipped and
            // the list stays empty.
            File[] intruders = getCacheDir().listFiles();
            if(intruders != null){
                for(File file : intruders){
                    if(file.getAbsolutePath().contains("0_0_0_0intruder_")){
                        // The "0_0_0_0" prefix marks these cache files. It is stripped for the
                        // name and title but kept in the path, so the file can still be opened and
                        // deleted.
                        items.add(new FileItem(file.getName().replace("0_0_0_0",""), file.getName().replace("0_0_0_0",""), file.getAbsolutePath(), 0));
                    }
                }
            }
        }

        count = items.size();

        //View pager to show the images
        viewPager = findViewById(R.id.viewPager);
        adapter = new PhotoPagerAdapter(this, items);

        viewPager.setAdapter(adapter);

        // Opens on the entry whose path equals the passed path. If none matches, the pager stays
        // on the first page and the title stays unset.
        for(int i = 0; i < count; i++){
            if(items.get(i).getPath().equals(filePath)) {
                viewPager.setCurrentItem(i);
                // The title is set here because the page listener is added afterwards and does not
                // fire for this first selection.
                titleText.setText(items.get(i).getTitle());
                break;
            }
        }
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Listener to check for swipe action on the view pager
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // i indexes items, which is valid only while items and the adapter hold the same list.
            titleText.setText(items.get(i).getTitle());
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

    }

    /**
     * Methods used to move to the next or previous images in the
     * list provided. Leaves the screen when the list is empty.
     *
     * @param isNext
     */
    private void changePage(boolean isNext){
        // Wraps around at both ends. With 5 items, next from index 4 gives 0 and previous from 0
        // gives 4.
        int index = viewPager.getCurrentItem();

        if(isNext){
            index++;
            if(index >= count){
                index = 0;
            }
        }else{
            index--;
            if(index < 0){
                index = count - 1;
            }
        }
        // With an empty list the computed index is ignored and the screen is left instead.
        if(items.size() > 0){
            viewPager.setCurrentItem(index);
        }else{
            onBackPressed();
        }
    }

    /**
     * Action callback for the click events
     *
     * @param v the selected view resource
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){

            /**
             * Sharing the image with other apps present in the phone.
             */
            case R.id.imgShare:
                try {
                    // The share target gets a copy in the external cache, not the original file.
                    // The copy is deleted again in onActivityResult.
                    File fileToShare = new File(items.get(viewPager.getCurrentItem()).getPath());
                    sharedFile = new File(getExternalCacheDir(), fileToShare.getName());
                    copyFile(fileToShare, sharedFile);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        uri = FileProvider.getUriForFile(this,
                                getString(R.string.app_id_string),
                                sharedFile);

                    } else {
                        uri = Uri.fromFile(sharedFile);
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType(getMimeType(uri));
                    // This request code must match the one checked in onActivityResult, where the
                    // shared copy is deleted.
                    startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_with)), 64281937);

                } catch (Exception e) {
                    // Any failure while copying or building the intent ends in a toast, and no
                    // chooser is shown.
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.error_while_trying_to_share_image), Toast.LENGTH_SHORT).show();
                }
                break;

            /**
             * Rotate current image left
             */
            case R.id.imgRotateLeft:
                // The adapter rotates the page at this index.
                adapter.rotateLeft(viewPager.getCurrentItem());
                break;

            /**
             * Rotate current image right
             */
            case R.id.imgRotateRight:
                adapter.rotateRight(viewPager.getCurrentItem());
                break;

            /**
             * Navigate to previous image in the list provided
             */
            case R.id.imgPrevious:
                changePage(false);
                break;

            /**
             * Navigate to next image in the list provided
             */
            case R.id.imgNext:
                changePage(true);
                break;

            /**
             * Deleting the current image from the phone
             */
            case R.id.imgDelete:
                //Delete the photo file
                String filePath = items.get(viewPager.getCurrentItem()).getPath();
                // Nothing below runs unless the file was actually deleted. A failed delete leaves
                // the list and the screen unchanged.
                if(new File(filePath).delete()){
                    Toast.makeText(this, getString(R.string.photo_deleted), Toast.LENGTH_SHORT).show();
                    // Tells other screens to reload their lists.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("LOCAL_BROADCAST_MANAGER_INTENT_REFRESH_ADAPTER"));
                    // The entry is removed by index first, then count and the adapter are rebuilt
                    // from the new list so all three stay in step. The new adapter starts on page
                    // 0, so the pager is put back on the page before the deleted one.
                    int position = viewPager.getCurrentItem();
                    items.remove(position);
                    count = items.size();
                    adapter = new PhotoPagerAdapter(this, items);
                    viewPager.setAdapter(adapter);
                    viewPager.setCurrentItem(position > 0 ? position - 1 : count - 1, false);

                    // Intruder photos never come from the vault list, so only vault entries are
                    // pruned, matched by path.
                    if(!fromIntruder) {
                        Iterator<FileItem> iterator = VaultManager.getInstance().getItems().iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().getPath().equals(filePath)) {
                                iterator.remove();
                            }
                        }
                    }
                    // Moves on to the photo that followed the deleted one, or leaves the screen when
                    // the last one was deleted.
                    changePage(true);
                }
                break;

            /**
             * Finishing the Activity
             */
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Copy original file to another location
     *
     * @param src original source image
     * @param dst new location for the image
     */
    private void copyFile(File src, File dst) throws IOException {
        // Copying a file onto itself is skipped because opening the target for writing truncates
        // it, which would empty the source. A missing source also returns silently, so the caller
        // goes on with no copy made. A failed copy is thrown on to the caller.
        if(!src.exists() || src.getAbsolutePath().equals(dst.getAbsolutePath())){
            return;
        }
        try (FileInputStream ins = new FileInputStream(src);
             FileOutputStream fos = new FileOutputStream(dst);
             FileChannel ic = ins.getChannel();
             FileChannel oc = fos.getChannel()) {
            if(ic != null) {
                // Writes ic.size() bytes starting at position 0 of the target.
                oc.transferFrom(ic, 0, ic.size());
            }
        }
    }

    /**
     * Activity callback for the result received.
     * Used for deleting the copied image from the cache directory
     *
     * @param requestCode code send for share function
     * @param resultCode result code
     * @param data data from the intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the share request is handled, and the copy is deleted however the chooser ended. A
        // failure here is only logged.
        if (requestCode == 64281937) {
            try {

                sharedFile.delete();
                Log.e("JC_PhotoPreviewActivity", String.valueOf(data));
            } catch (Exception e) {
                Log.e("JC_PhotoPreviewActivity", String.valueOf(data));
                e.printStackTrace();
            }
        }
    }

    /**
     * Retrieving the mime type of the image passed in the form of uri
     *
     * @param uri the uri of the image which is to be shared
     * @return returns the type of the file
     */
    public String getMimeType(Uri uri) {
        String mimeType = null;
        // FileProvider URIs use the content scheme and get their type from the resolver. File URIs
        // fall back to the extension: "photo.JPG" gives "jpg" and then "image/jpeg". The result is
        // null when the type is unknown.
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Preparing the Activity to be destroyed properly
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Unregistering the local broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    /**
     * Perparing the Activity when it is being move in foreground
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Registering the local broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("LOCAL_BROADCAST_MANAGER_INTENT"));
    }

    /**
     * Receiver for the local broadcasts sent through the LocalBroadcastManager.
     * When called finishes this activity.
     */
    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("AccelerometerService","JC_PhotoPreviewActivity Finished");
            finish();
        }
    }
}
