// Stand-in for Chromium's ViewAndroidDelegate: gives out anchor views inside a container and places them.
package org.chromium.ui.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewAndroidDelegate {
    private final ViewGroup mContainerView;

    public ViewAndroidDelegate(ViewGroup containerView) {
        mContainerView = containerView;
    }

    public View acquireView() {
        if (mContainerView == null) {
            return null;
        }
        View anchorView = new View(mContainerView.getContext());
        mContainerView.addView(anchorView);
        return anchorView;
    }

    public void setViewPosition(View anchorView, float x, float y, float width, float height,
            int leftMargin, int topMargin) {
        if (anchorView == null) {
            return;
        }
        // x and y are ignored and the width is never clipped, unlike Chromium, which mirrors the
        // start margin under RTL and clips the width to the container.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                Math.round(width), Math.round(height));
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;
        anchorView.setLayoutParams(lp);
    }

    public void removeView(View anchorView) {
        if (mContainerView != null && anchorView != null) {
            mContainerView.removeView(anchorView);
        }
    }
}
