/*
 * Holds its pad and stores the press position on that pad, where onDrag reads it back.
 */
package com.fenvoro.mousepad;

import com.fenvoro.lemonade.LemonUtilities;

/**
 * Drags the whole pad. onDrag receives offsets from the down point, so they are added to the pad
 * position saved at press time.
 */
public final class PadDragListener extends MouseMovableView.DragListener {
    public final MousePadView controller;

    public PadDragListener(MousePadView controller) {
        this.controller = controller;
    }

    @Override
    public final void onPress() {
        // Saved once per press; every onDrag of that press adds to the same origin.
        controller.dragOffsetX = controller.mousePadView.getLeft();
        controller.dragOffsetY = controller.mousePadView.getTop();
    }

    @Override
    public final void onDrag(float diffX, float diffY) {
        // A positive margin of 4 dp, unlike the negative cursor padding used when moving the
        // cursor.
        controller.moveViewWithinBounds(diffX + controller.dragOffsetX, diffY + controller.dragOffsetY, (int) LemonUtilities.dipToPixels(4), controller.mousePadView);
    }
}
