// Stand-in for androidx.fragment's FragmentActivity: a plain Activity (the app uses no fragments).
package androidx.fragment.app;

import android.app.Activity;

/**
 * Empty, unlike androidx's FragmentActivity, which has a support fragment manager and dispatches
 * fragment lifecycle events.
 */
public class FragmentActivity extends Activity {
}
