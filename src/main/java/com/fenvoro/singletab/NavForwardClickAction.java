/*
 * Forwards performAction, the click hook of its listener base, to onClickNavForwardButton of the
 * SingleTabMainView given at construction, which steps forward in history or tabs.
 */
package com.fenvoro.singletab;

import unnamed.DebouncedClickListener;

public final class NavForwardClickAction extends DebouncedClickListener {
    public final SingleTabMainView target;

    public NavForwardClickAction(SingleTabMainView target) {
        this.target = target;
    }

    @Override public final void performAction() {
        target.onClickNavForwardButton();
    }
}
