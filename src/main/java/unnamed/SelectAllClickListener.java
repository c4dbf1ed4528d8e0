/*
 * Forwards the tap to the page's context menu handler, passing a null parent, the tapped view,
 * position 0 and item id 17.
 */
package unnamed;

import android.view.View;

import com.fenvoro.lemonade.PuffinPage;

/**
 * The selection popup's Select all button: runs the context menu's Select all item (id 17) on the page. The popup stays: the new selection comes back from the engine.
 */
public final class SelectAllClickListener implements View.OnClickListener {
    public final PuffinPage page;

    public SelectAllClickListener(PuffinPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        page.onItemClick(null, view, 0, 17);
    }
}
