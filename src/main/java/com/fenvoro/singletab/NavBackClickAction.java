/*
 * Forwards performAction, the click hook of its listener base, to onClickNavBackButton of the
 * SingleTabMainView given at construction.
 */
package com.fenvoro.singletab;

import unnamed.DebouncedClickListener;

public final class NavBackClickAction extends DebouncedClickListener {
    public final SingleTabMainView target;

    public NavBackClickAction(SingleTabMainView target) {
        this.target = target;
    }

    @Override public final void performAction() {
        target.onClickNavBackButton();
    }
}
