/*
 * Reacts to one event only: a successful connect calls loadConfig on the manager, while a failed
 * connect and every other callback do nothing.
 */
package unnamed;

import com.fenvoro.lemonade.BrowserClient;

/**
 * On each engine connect, SubscriptionManager reloads its config (check interval and product ids
 * come from the engine).
 */
public final class SubscriptionClientObserver implements BrowserClient.ClientListener {
    public final SubscriptionManager manager;

    public SubscriptionClientObserver(SubscriptionManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onBrowserClientConnected(boolean success) {
        // Because this runs on every successful connect, loadConfig runs again after each
        // reconnect and not just the first.
        if (success) {
            manager.loadConfig();
        }
    }

    @Override
    public final void onNotifyServerNotResponding(boolean flag) {
    }

    @Override
    public final void onNeedProxyAuthentication(int jobId, String server, int port, String realm) {
    }

    @Override
    public final void handleSuggestUpgrade(String newVersionName, String downloadUrl) {
    }

    @Override
    public final void handleRequireUpgrade(String newVersionName, String downloadUrl) {
    }

    @Override
    public final void onMemoryPressure() {
    }
}
