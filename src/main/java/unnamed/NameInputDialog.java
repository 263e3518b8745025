/*
 * Shows dialog_name_input with the given name filled in and closes on either button; only OK calls
 * the listener, with the trimmed text, so cancel reports nothing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import jay.mataji.calendar.R;

/**
 * Asks for a name; OK hands it to the listener as the btnDialogFolderOK action.
 */
public class NameInputDialog extends Dialog implements View.OnClickListener {

    private final ItemActionListener listener;
    private final String name;
    private EditText nameEditText;

    public NameInputDialog(Context context, ItemActionListener listener, String name) {
        super(context);
        this.listener = listener;
        this.name = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_name_input);
        nameEditText = findViewById(R.id.etxFolderName);
        nameEditText.setText(name);
        findViewById(R.id.btnDialogFolderOK).setOnClickListener(this);
        findViewById(R.id.btnDialogFolderCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.btnDialogFolderOK) {
            // Trimmed, so a name made only of spaces arrives as an empty string.
            listener.onItemAction(R.id.btnDialogFolderOK, nameEditText.getText().toString().trim());
        }
    }
}
