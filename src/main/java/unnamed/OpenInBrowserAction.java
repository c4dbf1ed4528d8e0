/*
 * Gets the tab controller's current page and passes it, with its url, to the activity's
 * openExternalIntent. With no current page nothing happens. kind is stored but not used here.
 */
package unnamed;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.singletab.SingleTabActivity;

/**
 * Toolbar menu action: hands the current page's url to the app that views it.
 */
public final class OpenInBrowserAction implements Runnable {
    public final int kind;
    public final SingleTabActivity owner;

    public OpenInBrowserAction(int kind, SingleTabActivity owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        PuffinPage page = owner.tabController.getCurrentPage();
        if (page == null) return;
        owner.openExternalIntent(page, page.url);
    }
}
