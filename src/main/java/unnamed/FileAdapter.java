/*
 * Binds VaultManager's current item list to rows inflated from item_file, laid out vertically in
 * grid mode and horizontally in list mode. The list is taken once at construction, and
 * VaultManager.load swaps in a new list, so after a load a new adapter is needed; refresh only
 * redraws the list held here. Each FileItem carries its own selected flag, while selectionMode
 * decides whether a tap toggles that flag or opens the item. The listener hears of taps, of the
 * menu icon, and of selection starting and ending. moveMode hides the menu icon and blocks long
 * presses.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jay.mataji.calendar.R;

/**
 * Shows the items of VaultManager as list rows or grid cells. A tap opens, a long press starts
 * the selection mode, in which taps toggle the selection; the menu icon asks for the item
 * options.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ItemHolder> {

    private final Context context;
    private final SelectionListener listener;
    private final boolean gridMode;
    private final boolean moveMode;
    /**
     * Holds the list as it was when the adapter was made; load replaces VaultManager's list rather
     * than filling this one.
     */
    private final ArrayList<FileItem> items = VaultManager.getInstance().getItems();
    private boolean selectionMode = false;

    public FileAdapter(Context context, SelectionListener listener, boolean gridMode, boolean moveMode) {
        this.context = context;
        this.listener = listener;
        this.gridMode = gridMode;
        this.moveMode = moveMode;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
        row.setOrientation(gridMode ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        return new ItemHolder(row);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        FileItem item = items.get(position);
        // Folder titles from VaultManager already lack the marker; this also strips it from file
        // names that contain it.
        holder.titleText.setText(item.getTitle().replace("1_4_3_2", ""));
        // Type 4 gets the folder icon and 0 the photo icon; video, audio and other files all share
        // the generic one.
        holder.iconImage.setImageResource(item.getType() == 4 ? R.drawable.ic_type_folder
                : item.getType() == 0 ? R.drawable.ic_type_photo : R.drawable.ic_file);
        // Set on every bind because recycled rows keep the background of the row they showed
        // before.
        holder.itemView.setBackgroundColor(item.isSelected() ? Color.LTGRAY : Color.TRANSPARENT);
        holder.menuImage.setVisibility(moveMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Leaves the selection mode; false when it was not on.
     */
    public boolean exitSelectionMode() {
        // Leaves the items' selected flags as they are and redraws nothing;
        // VaultManager.clearSelection clears the flags.
        boolean wasOn = selectionMode;
        selectionMode = false;
        return wasOn;
    }

    /**
     * Scans the whole list on each call, so every toggle costs a pass over all items.
     */
    private int selectedCount() {
        int count = 0;
        for (FileItem item : items) {
            if (item.isSelected()) count++;
        }
        return count;
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final ImageView iconImage;
        final TextView titleText;
        final ImageView menuImage;

        ItemHolder(View row) {
            super(row);
            iconImage = row.findViewById(R.id.imgIcon);
            titleText = row.findViewById(R.id.txtName);
            menuImage = row.findViewById(R.id.imgSeparatorSettings);
            row.setOnClickListener(this);
            row.setOnLongClickListener(this);
            menuImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes during a layout pass or after the row was removed; the tap is
            // dropped.
            if (position == RecyclerView.NO_POSITION) return;
            if (v == menuImage) {
                listener.onItemClicked(R.id.imgSeparatorSettings, position);
            } else if (selectionMode) {
                items.get(position).setSelected(!items.get(position).isSelected());
                notifyItemChanged(position);
                // Deselecting the last item ends the mode on its own and reports -1 to the
                // listener.
                if (selectedCount() == 0) {
                    selectionMode = false;
                    listener.onItemClicked(-1, position);
                }
            } else {
                // Outside selection mode a tap reports 0, which the listener treats as opening the
                // item.
                listener.onItemClicked(0, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            // A long press in move mode, in selection mode or on a stale row is not consumed and
            // starts nothing.
            if (moveMode || selectionMode || position == RecyclerView.NO_POSITION) return false;
            selectionMode = true;
            items.get(position).setSelected(true);
            notifyItemChanged(position);
            // The count is 1 here unless flags were left set from earlier, because the mode only
            // starts when it was off.
            listener.onSelectionStarted(selectedCount(), position);
            return true;
        }
    }
}
