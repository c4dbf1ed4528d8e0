package com.fenvoro.mousepad;

import android.view.animation.Animation;

import com.fenvoro.puffinCloudPhone.R;

/**
 * Moves the cursor by dragging it. Press and release left-clicks, and a drag hovers. A long press
 * sets longPressArmed: a release then right-clicks, and a drag holds the button.
 */
public final class CursorStateListener extends MouseMovableView.DragListener {
    public final MousePadView controller;

    public CursorStateListener(MousePadView controller) {
        this.controller = controller;
    }

    @Override
    public final void onPress() {
        // Marks a press in progress; the long-press callback only arms while this is true.
        controller.cursorPressed = true;
        controller.dragOffsetX = controller.mouseCursorView.getLeft();
        controller.dragOffsetY = controller.mouseCursorView.getTop();
    }

    @Override
    public final void onDrag(float diffX, float diffY) {
        if (controller.rippleAnimation != null) {
            controller.rippleAnimation.cancel();
        }
        controller.moveViewWithinBounds(diffX + controller.dragOffsetX, diffY + controller.dragOffsetY, -controller.getMouseCursorPadding(), controller.mouseCursorView);
        // The first drag after arming presses the button. cursorMoved, set below, makes later
        // drags send moves instead.
        if (controller.longPressArmed && !controller.cursorMoved) {
            controller.mouseCursorImage.setImageResource(R.drawable.icon_cursor_drag);
            MousePadView.dispatchMouseDown(controller);
        } else if (controller.longPressArmed) {
            MousePadView.dispatchMouseMove(controller);
        } else {
            controller.dispatchHoverMove();
        }
        controller.cursorMoved = true;
    }

    @Override
    public final void onRelease() {
        if (controller.rippleAnimation != null) {
            controller.rippleAnimation.cancel();
            controller.cursorContainer.removeView(controller.rippleView);
            controller.rippleAnimation = null;
        }
        controller.mouseCursorImage.setImageResource(R.drawable.icon_cursor_default);
        // Armed and moved sends mouse up; armed and not moved right-clicks; not armed and not
        // moved left-clicks; not armed and moved sends nothing more.
        if (controller.cursorMoved || !controller.longPressArmed) {
            if (controller.longPressArmed) {
                MousePadView.dispatchMouseUp(controller);
            } else if (!controller.cursorMoved) {
                controller.performLeftClick();
            }
        } else {
            controller.performRightClick();
        }
        // Reset everything so the next press starts unarmed.
        controller.cursorPressed = false;
        controller.cursorMoved = false;
        controller.longPressArmed = false;
        controller.rippleView = null;
    }

    @Override
    public final void onCancel() {
        // A cancelled press lets go of a held button but clicks nothing: it ends as an unarmed
        // press that moved, unless it was armed and moved.
        if (!controller.cursorMoved)
            controller.longPressArmed = false;
        controller.cursorMoved = true;
        onRelease();
    }

    @Override
    public final void onLongPress() {
        MousePadView.startClickAnimation(controller);
        // rippleAnimation must be non-null after startClickAnimation, since the listener is set on
        // it.
        controller.rippleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationEnd(Animation animation) {
                controller.cursorContainer.removeView(controller.rippleView);
                // Arms only while the finger is still down and has not dragged.
                if (controller.cursorPressed && !controller.cursorMoved) {
                    controller.mouseCursorImage.setImageResource(R.drawable.icon_cursor_right_click);
                    controller.longPressArmed = true;
                    controller.rippleAnimation = null;
                }
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {}

            @Override
            public final void onAnimationStart(Animation animation) {}
        });
    }
}
