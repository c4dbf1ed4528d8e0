package unnamed;

import com.fenvoro.lemonade.ClientDelegate;

/**
 * The app's client delegate, set as LemonUtilities.delegate at start (PuffinActivityMonitor). The
 * app changes none of the default answers.
 */
public final class AppClientDelegate extends ClientDelegate.DefaultClientDelegate {
}
