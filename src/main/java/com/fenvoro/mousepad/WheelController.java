/*
 * Only keeps the pad it was built for; it holds no wheel state of its own.
 */
package com.fenvoro.mousepad;

/**
 * The scroll wheel's listener: ties TrackpadWheelView's scrolls to the mouse pad whose cursor
 * position and event sink they use.
 */
public final class WheelController extends TrackpadWheelView.WheelListener {
    public final MousePadView mousePad;

    public WheelController(MousePadView mousePad) {
        this.mousePad = mousePad;
    }
}
