/*
 * A Runnable that, when it runs, asks the owner's tab controller to hide its loading UI.
 */
package unnamed;

import com.fenvoro.singletab.SingleTabActivity;

/**
 * The activity's delayed chrome hide: the toolbar and progress bar go away while the home tab
 * shows a page in scope.
 */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final SingleTabActivity owner;

    public DelayedTask(int kind, SingleTabActivity owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.tabController.hideLoadingUi();
    }
}
