/*
 * Turns a tap on the Copy button into the page's item-click path, with no adapter view, position 0
 * and id 8, and then dismisses the selection popup with true.
 */
package unnamed;

import android.view.View;

import com.fenvoro.lemonade.PuffinPage;

/**
 * The selection popup's Copy button: runs the context menu's Copy item (id 8) on the page, then closes the popup.
 */
public final class CopyClickListener implements View.OnClickListener {
    public final PuffinPage page;

    public CopyClickListener(PuffinPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        page.onItemClick(null, view, 0, 8);
        page.dismissSelectionPopup(true);
    }
}
