package com.fenvoro.mousepad;

import android.view.View;

import unnamed.EventDispatcher;
import unnamed.ToggleEvent;

/**
 * The mouse button: a click right-clicks at the cursor, then posts ToggleEvent(false). eventSink
 * must be an EventDispatcher.
 */
public final class MouseButtonListener implements View.OnClickListener {
    public final MousePadView controller;

    public MouseButtonListener(MousePadView controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        EventDispatcher eventDispatcher = (EventDispatcher) this.controller.eventSink;
        this.controller.performRightClick();
        eventDispatcher.eventHub.post(new ToggleEvent(false));
    }
}
