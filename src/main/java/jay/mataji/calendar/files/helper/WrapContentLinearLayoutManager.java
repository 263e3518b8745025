/*
 * A plain LinearLayoutManager built from a context alone, so vertical and not reversed, with
 * nothing overridden.
 */
package jay.mataji.calendar.files.helper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The vault list's layout manager in list mode.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
