/*
 * Builds the dialog from dialog_item_options and wires all five buttons to one click handler,
 * which dismisses the dialog and then reports the button id with empty text. Selection is cleared
 * before the listener runs for rename and share, and on cancel, while unhide, move and delete keep
 * it for the listener to act on.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import jay.mataji.calendar.R;

/**
 * The options of one row: rename, unhide, share (left out for folders), move and delete. The
 * pressed button's id goes to the listener. Cancelling, renaming and sharing, which do not act on
 * the selected items, leave no item selected.
 */
public class ItemOptionsDialog extends Dialog implements View.OnClickListener {

    private final ItemActionListener listener;
    private final boolean showShare;

    public ItemOptionsDialog(Context context, ItemActionListener listener, boolean showShare) {
        super(context);
        this.listener = listener;
        this.showShare = showShare;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_item_options);
        // GONE lets the other buttons close the gap; the hidden button still gets a listener below
        // but cannot be tapped.
        findViewById(R.id.btnShare).setVisibility(showShare ? View.VISIBLE : View.GONE);
        for (int id : new int[]{R.id.btnRename, R.id.btnUnhide, R.id.btnShare, R.id.btnMove, R.id.btnDelete}) {
            findViewById(id).setOnClickListener(this);
        }
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                VaultManager.getInstance().clearSelection();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // dismiss does not run the cancel listener, so the selection survives here for unhide,
        // move and delete.
        dismiss();
        if (v.getId() == R.id.btnRename || v.getId() == R.id.btnShare) {
            VaultManager.getInstance().clearSelection();
        }
        listener.onItemAction(v.getId(), "");
    }
}
