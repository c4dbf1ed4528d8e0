/*
 * Pairs a RemoteDialog.Request with the page connection it arrived on. Both are final, so one
 * handler always stands for one request on one page.
 */
package unnamed;

import com.fenvoro.lemonade.PuffinPage;

/**
 * Handles one remote dialog request: the answer is sent back on the page that received it.
 */
public final class RemoteDialogHandler implements RemoteDialog.Listener {
    public final RemoteDialog.Request request;
    public final PuffinPage connection;

    public RemoteDialogHandler(RemoteDialog.Request request, PuffinPage connection) {
        this.request = request;
        this.connection = connection;
    }
}
