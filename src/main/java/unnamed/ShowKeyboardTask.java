/*
 * Gets an activity through client.host cast to ClientHostContext, takes that activity's focused
 * view, and asks the input method manager to show the keyboard for that view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvoro.lemonade.BrowserClient;

/**
 * The "ShowKeyboard" web notification: shows the soft keyboard for the focused view of the app's
 * current activity.
 */
public final class ShowKeyboardTask implements Runnable {
    public final int type;
    public final BrowserClient client;

    public ShowKeyboardTask(int type, BrowserClient client) {
        this.type = type;
        this.client = client;
    }

    @Override
    public final void run() {
        Activity activity = ((ClientHostContext) client.host).appLifecycleManager.getAnyActivity();
        View view = activity != null ? activity.getCurrentFocus() : null;
        // With no activity or no focused view the task ends silently, because showSoftInput needs
        // a view to attach the keyboard to.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) client.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
