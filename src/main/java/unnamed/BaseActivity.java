package unnamed;

import android.app.Activity;

/**
 * Common base of the calendar screens.
 */
public class BaseActivity extends Activity {
}
