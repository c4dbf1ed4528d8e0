// Stand-in for Chromium's DropdownPopupWindow: a list popup anchored to a view.
package org.chromium.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

public class DropdownPopupWindow {
    private final ListPopupWindow mPopup;

    public DropdownPopupWindow(Context context, View anchorView) {
        mPopup = new ListPopupWindow(context);
        mPopup.setAnchorView(anchorView);
    }

    protected void setAdapter(ListAdapter adapter) {
        mPopup.setAdapter(adapter);
    }

    protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mPopup.setOnItemClickListener(listener);
    }

    protected void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mPopup.setOnDismissListener(listener);
    }

    protected void setRtl(boolean isRtl) {
        // Only the popup's gravity follows isRtl, unlike Chromium, which also sets the list view's
        // layout direction from it.
        mPopup.setDropDownGravity(isRtl ? android.view.Gravity.END : android.view.Gravity.START);
    }

    protected void show() {
        mPopup.show();
    }

    public void dismiss() {
        mPopup.dismiss();
    }
}
