/*
 * Gates the clicks of every subclass through one static flag: a click clears the flag, posts a
 * runnable to the view's queue that sets it again, and only then runs performAction.
 */
package unnamed;

import android.view.View;

/**
 * A click listener that lets one click through per frame: clicks arriving before the next frame
 * are dropped.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    /**
     * The flag is shared by all instances, so a click on one button also blocks every other
     * debounced button until the posted runnable runs.
     */
    static boolean enabled = true;

    static final Runnable ENABLE_AGAIN = new Runnable() {
        @Override
        public void run() {
            enabled = true;
        }
    };

    @Override
    public final void onClick(View v) {
        if (enabled) {
            enabled = false;
            // The re-enable is posted before the action, so the flag comes back even if
            // performAction throws.
            v.post(ENABLE_AGAIN);
            performAction();
        }
    }

    public abstract void performAction();
}
