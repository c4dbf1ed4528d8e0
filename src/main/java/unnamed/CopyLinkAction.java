/*
 * Copies the url of the tab controller's current page as plain text, using the url as the clip's
 * label too; without a current page it does nothing.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.singletab.SingleTabActivity;

/**
 * Toolbar menu action: puts the current page's url on the clipboard.
 */
public final class CopyLinkAction implements Runnable {
    public final int kind;
    public final SingleTabActivity owner;

    public CopyLinkAction(int kind, SingleTabActivity owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The page is read when the action runs, not when it is built, so it follows tab changes.
        PuffinPage page = owner.tabController.getCurrentPage();
        if (page == null) return;
        ClipboardManager clipboard =
                (ClipboardManager) owner.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(page.url, page.url));
    }
}
