/*
 * Keeps one shared listener instance, so the same object can be passed both when registering and
 * when removing it. Each clip change only asks the delegate to refresh its clipboard state.
 */
package unnamed;

import android.content.ClipboardManager;

import com.fenvoro.lemonade.LemonUtilities;

/**
 * Tells the app delegate that the clipboard may have changed, so the clipboard state it keeps for
 * the page follows.
 */
public final class ClipboardWatcher implements ClipboardManager.OnPrimaryClipChangedListener {
    public static final ClipboardWatcher listener = new ClipboardWatcher();

    @Override
    public final void onPrimaryClipChanged() {
        LemonUtilities.getDelegate().refreshClipboardState();
    }
}
