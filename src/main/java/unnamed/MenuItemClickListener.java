/*
 * Dismisses the popup window, then runs the Runnable stored as the second element of the target's
 * menu entry at the clicked position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.fenvoro.singletab.SingleTabMainView;

/**
 * A toolbar menu entry: the popup closes and the entry's action runs.
 */
public final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    public final SingleTabMainView target;
    public final PopupWindow popupWindow;

    public MenuItemClickListener(SingleTabMainView target, PopupWindow popupWindow) {
        this.target = target;
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissing first means the popup is already gone when the action runs, even if the
        // action throws.
        popupWindow.dismiss();
        // The row position is used directly as an index into menuItems, so adapter rows must
        // follow that list's order.
        target.menuItems.get(position).second.run();
    }
}
