/*
 * Ends the crashed page from its crash view: on each click the view's current listener is read and
 * treated as the page, and destroy is the last step, so nothing in the click uses the page after
 * it.
 */
package com.fenvoro.lemonade;

import android.view.View;

/**
 * Removes the transition overlay of the crashed page and then acts on the page when clicked.
 */
public final class CrashCloseClickListener implements View.OnClickListener {
    public final CrashPageView holder;

    @Override
    public final void onClick(View view) {
        CrashPageView crashPageView = this.holder;

        CrashPageView.CrashPageListener listener = crashPageView.listener;
        crashPageView.reportCheckBox.isChecked();
        // The listener must be a PuffinPage or this cast throws. The overlay is removed before
        // destroy runs on the same page.
        PuffinPage crashPageListener = (PuffinPage)listener;
        crashPageListener.removeTransitionOverlay();
        crashPageListener.destroy();
    }

    public CrashCloseClickListener(CrashPageView crashPageView) {
        this.holder = crashPageView;
    }
}
