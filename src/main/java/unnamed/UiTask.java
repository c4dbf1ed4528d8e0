/*
 * Runnable that re-syncs the owner activity's tab controller: with a selected tab it refreshes the
 * navigation buttons, otherwise it hides the loading UI instead.
 */
package unnamed;

import com.fenvoro.singletab.SingleTabActivity;

/**
 * Run on the UI thread once the upload dialog is gone: the toolbar follows the current tab again.
 */
public final class UiTask implements Runnable {
    public final int kind;
    public final SingleTabActivity owner;

    public UiTask(int kind, SingleTabActivity owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.tabController.hasSelectedTab()) {
            owner.tabController.updateNavButtons();
        } else {
            owner.tabController.hideLoadingUi();
        }
    }
}
