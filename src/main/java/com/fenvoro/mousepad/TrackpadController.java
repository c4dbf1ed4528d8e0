/*
 * Holds the pad it drives and one flag that the ripple listener reads when its animation ends.
 */
package com.fenvoro.mousepad;

/**
 * The trackpad's listener: ties TrackpadView's gestures to the mouse pad that sends the mouse
 * events. animationCancelled tells TrackpadRippleListener that the long-press ripple was cut off
 * by a move, so the trackpad must not switch into drag mode.
 */
public final class TrackpadController extends TrackpadView.TrackpadListener {
    public final MousePadView mousePad;
    public boolean animationCancelled;

    public TrackpadController(MousePadView mousePad) {
        this.mousePad = mousePad;
    }
}
