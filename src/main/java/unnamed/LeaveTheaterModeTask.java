/*
 * Run as a task, it calls onLeave on every listener in the client's viewModeListeners, in that
 * collection's iteration order. The type field is kept but not read.
 */
package unnamed;

import com.fenvoro.lemonade.BrowserClient;

/**
 * The "LeaveTheaterMode" web notification: every view-mode listener of the client leaves theater
 * mode (CallbackRunnable is the entering twin).
 */
public final class LeaveTheaterModeTask implements Runnable {
    public final int type;
    public final BrowserClient client;

    public LeaveTheaterModeTask(int type, BrowserClient client) {
        this.type = type;
        this.client = client;
    }

    @Override
    public final void run() {
        for (BrowserClient.ViewModeListener viewModeListener : client.viewModeListeners) {
            viewModeListener.onLeave();
        }
    }
}
