/*
 * Runs as a posted task. It finds an activity through the client's host lifecycle manager, picks a
 * view in that activity's window, and asks the input method manager to hide the keyboard for that
 * window's token. The type field is stored but not read by run.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvoro.lemonade.BrowserClient;

/**
 * The "HideKeyboard" web notification: hides the soft keyboard from the app's current activity.
 */
public final class HideKeyboardTask implements Runnable {
    public final int type;
    public final BrowserClient client;

    public HideKeyboardTask(int type, BrowserClient client) {
        this.type = type;
        this.client = client;
    }

    @Override
    public final void run() {
        Activity activity = ((ClientHostContext) client.host).appLifecycleManager.getAnyActivity();
        // With no activity there is no window to hide the keyboard from, so the task does nothing.
        if (activity == null) {
            return;
        }
        // The focused view comes first; the decor view is the fallback, so a window token is still
        // found when nothing has focus.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) client.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
