/*
 * Pairs a context with a Hook. The static instance field is one shared slot that the constructor
 * does not set, and Hook declares no methods of its own.
 */
package unnamed;

import android.content.Context;

/**
 * Holds the client's event hook for the app context; BrowserClient installs one per client.
 */
public final class ClientEventManager {
    public static ClientEventManager instance;

    public final Context context;
    public final Hook hook;

    public ClientEventManager(Context context, Hook hook) {
        this.context = context;
        this.hook = hook;
    }

    public interface Hook {
    }
}
