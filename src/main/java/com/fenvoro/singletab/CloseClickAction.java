/*
 * Forwards performAction, the click hook of its listener base, to onClickCloseButton of the
 * SingleTabMainView given at construction.
 */
package com.fenvoro.singletab;

import unnamed.DebouncedClickListener;

public final class CloseClickAction extends DebouncedClickListener {
    public final SingleTabMainView target;

    public CloseClickAction(SingleTabMainView target) {
        this.target = target;
    }

    @Override public final void performAction() {
        target.onClickCloseButton();
    }
}
