/*
 * Lets the crashed page carry on: unlike the close handler, the click clears the overlay and
 * leaves the page alive.
 */
package com.fenvoro.lemonade;

import android.view.View;

/**
 * Removes the transition overlay of the crashed page when clicked.
 */
public final class CrashContinueClickListener implements View.OnClickListener {
    /**
     * Kept from construction; its listener is read fresh on every click.
     */
    public final CrashPageView holder;

    @Override
    public final void onClick(View view) {
        CrashPageView crashPageView = this.holder;

        // The listener must be a PuffinPage; any other CrashPageListener makes the cast below
        // throw ClassCastException.
        CrashPageView.CrashPageListener listener = crashPageView.listener;
        crashPageView.reportCheckBox.isChecked();
        ((PuffinPage) listener).removeTransitionOverlay();
    }

    public CrashContinueClickListener(CrashPageView crashPageView) {
        this.holder = crashPageView;
    }
}
