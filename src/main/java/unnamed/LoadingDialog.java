/*
 * A dialog whose only content is an indeterminate ProgressBar made in code; showing and dismissing
 * it are up to the caller.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner shown while the vault copies, moves or deletes files.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }
}
