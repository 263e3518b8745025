/*
 * A ViewPager with just the two constructors needed to build it in code and from layout XML; it
 * adds no behavior of its own.
 */
package jay.mataji.calendar.files.helper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo preview's pager.
 */
public class JC_CustomViewPager extends ViewPager {

    public JC_CustomViewPager(Context context) {
        super(context);
    }

    public JC_CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
