/*
 * Forwards performAction, the click hook of its listener base, to onClickToolbarMenuButton of the
 * SingleTabMainView given at construction.
 */
package com.fenvoro.singletab;

import unnamed.DebouncedClickListener;

public final class MenuClickAction extends DebouncedClickListener {
    public final SingleTabMainView target;

    public MenuClickAction(SingleTabMainView target) {
        this.target = target;
    }

    @Override public final void performAction() {
        target.onClickToolbarMenuButton();
    }
}
