/*
 * Wires the selection popup's Cut button to the page: a click runs the page's menu action for id
 * 15, then closes the popup.
 */
package unnamed;

import android.view.View;

import com.fenvoro.lemonade.PuffinPage;

/**
 * The selection popup's Cut button: runs the context menu's Cut item (id 15) on the page, then closes the popup.
 */
public final class CutClickListener implements View.OnClickListener {
    public final PuffinPage page;

    public CutClickListener(PuffinPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        page.onItemClick(null, view, 0, 15);
        page.dismissSelectionPopup(true);
    }
}
