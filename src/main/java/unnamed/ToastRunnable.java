/*
 * The Runnable form lets the toast be posted to a looper thread. makeText gets the app context
 * from LemonUtilities, so no activity is needed, and duration goes straight through as
 * LENGTH_SHORT or LENGTH_LONG.
 */
package unnamed;

import android.widget.Toast;

import com.fenvoro.lemonade.LemonUtilities;

/**
 * Shows a toast with the given text and duration (0 short, 1 long) when run.
 */
public final class ToastRunnable implements Runnable {
    public final String text;
    public final int duration;

    public ToastRunnable(String text, int duration) {
        this.text = text;
        this.duration = duration;
    }

    @Override
    public final void run() {
        Toast.makeText(LemonUtilities.context, text, duration).show();
    }
}
