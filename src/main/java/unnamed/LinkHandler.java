/*
 * An immutable pairing of the activity and browser client. It holds the two references and does no
 * work of its own.
 */
package unnamed;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.singletab.SingleTabActivity;

/**
 * The activity and browser client a controller's links are opened with.
 */
public final class LinkHandler {
    public final SingleTabActivity activity;
    public final BrowserClient client;

    public LinkHandler(SingleTabActivity activity, BrowserClient client) {
        this.activity = activity;
        this.client = client;
    }
}
