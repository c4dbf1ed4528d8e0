/*
 * A click handler bound at construction to one mouse pad.
 */
package com.fenvoro.mousepad;

import android.view.View;

import unnamed.EventDispatcher;
import unnamed.MouseModeEvent;

/**
 * The pad's close button: a click right-clicks at the cursor, then posts MouseModeEvent(false),
 * which removes the pad. eventSink must be an EventDispatcher.
 */
public final class CloseButtonListener implements View.OnClickListener {
    public final MousePadView controller;

    public CloseButtonListener(MousePadView controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        // The cast comes before the right click, so a sink of another type throws before any click
        // is sent or event posted.
        EventDispatcher eventDispatcher = (EventDispatcher) this.controller.eventSink;
        this.controller.performRightClick();
        eventDispatcher.eventHub.post(new MouseModeEvent(false));
    }
}
