/*
 * onRefresh looks up the tab controller's current page. When there is one, it calls e() on it and
 * then removes its transition overlay; otherwise it does nothing.
 */
package unnamed;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.singletab.SingleTabActivity;

/**
 * Pull to refresh reloads the current page.
 */
public final class PageRefreshListener {
    public final SingleTabActivity activity;

    public PageRefreshListener(SingleTabActivity activity) {
        this.activity = activity;
    }

    public final void onRefresh() {
        PuffinPage page = activity.tabController.getCurrentPage();
        if (page != null) {
            page.e();
            page.removeTransitionOverlay();
        }
    }
}
