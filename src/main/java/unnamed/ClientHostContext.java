/*
 * Plain holder handed to BrowserClient as its HostContext. The three references are final and set
 * once in the constructor, so every client built with this holder sees the same context, lifecycle
 * manager and media session manager.
 */
package unnamed;

import android.content.Context;

import com.fenvoro.app.AppLifecycleManager;
import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.mediasession.MediaSessionManager;

/**
 * What BrowserClient reaches of the app: the context (for its assets), the lifecycle manager (to
 * find an activity for a new page) and the media session manager.
 */
public final class ClientHostContext implements BrowserClient.HostContext {
    public final Context context;
    public final AppLifecycleManager appLifecycleManager;
    public final MediaSessionManager mediaSessionManager;

    public ClientHostContext(Context context, AppLifecycleManager appLifecycleManager, MediaSessionManager mediaSessionManager) {
        this.context = context;
        this.appLifecycleManager = appLifecycleManager;
        this.mediaSessionManager = mediaSessionManager;
    }
}
