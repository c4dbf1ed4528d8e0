/*
 * Reuses the page's context-menu item handler with a null adapter view, position 0 and id 16, then
 * closes the selection popup, passing true.
 */
package unnamed;

import android.view.View;

import com.fenvoro.lemonade.PuffinPage;

/**
 * The selection popup's Paste button: runs the context menu's Paste item (id 16) on the page, then closes the popup.
 */
public final class PasteClickListener implements View.OnClickListener {
    public final PuffinPage page;

    public PasteClickListener(PuffinPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        page.onItemClick(null, view, 0, 16);
        page.dismissSelectionPopup(true);
    }
}
