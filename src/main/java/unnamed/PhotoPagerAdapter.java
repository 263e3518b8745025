/*
 * Pages through the given items, decoding each photo at full size from its path into a new
 * ImageView when the pager asks for that position. Live pages are kept by position in pages, so a
 * rotation can reach a page already on screen, and the angle for each position is kept in
 * rotations, so a page built again later shows the same turn.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One page a photo; rotateLeft and rotateRight turn the page at an index by 90 degrees.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<FileItem> items;
    private final SparseArray<ImageView> pages = new SparseArray<>();
    private final SparseIntArray rotations = new SparseIntArray();

    public PhotoPagerAdapter(Context context, ArrayList<FileItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        // decodeFile returns null for a file it cannot decode, leaving the page blank.
        page.setImageBitmap(BitmapFactory.decodeFile(items.get(position).getPath()));
        page.setRotation(rotations.get(position));
        container.addView(page);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Dropping the entry keeps rotate from turning a view the pager has already removed.
        pages.remove(position);
    }

    public void rotateLeft(int position) {
        rotate(position, -90);
    }

    public void rotateRight(int position) {
        rotate(position, 90);
    }

    private void rotate(int position, int degrees) {
        // Three left turns give -90, -180, -270, and a fourth gives -360 % 360 = 0; Java's
        // remainder keeps the sign, so the angle stays between -270 and 270.
        rotations.put(position, (rotations.get(position) + degrees) % 360);
        ImageView page = pages.get(position);
        if (page != null) page.setRotation(rotations.get(position));
    }
}
