/*
 * Runs one of two deferred actions on its target, chosen by type; the target's class must match
 * the type or the cast fails with ClassCastException.
 */
package unnamed;

import com.fenvoro.lemonade.BrowserClient;

public final class CallbackRunnable implements Runnable {
    public final Object target;
    public final int type;
    public CallbackRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            // Tells the dialog's connection to cancel the request with this id.
            case 0:
                RemoteDialogHandler handler = (RemoteDialogHandler) target;
                String id = handler.request.id;
                handler.connection.rdp(id, "CANCEL");
                return;

            default:
                for (BrowserClient.ViewModeListener viewModeListener : ((BrowserClient) target).viewModeListeners) {
                    viewModeListener.onEnter();
                }
                return;
        }
    }
}
