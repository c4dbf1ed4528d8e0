/*
 * Extends the single-tab main view with on-screen input controls: a gamepad and a mouse pad
 * created on demand, added to the control container and raised to the front, plus a full-size
 * RelativeLayout overlay added beside the page view. Both controls send input through the
 * EventDispatcher given at construction. Whether gamepadView and mousePadView are null records
 * whether each control exists, which hasGamepadView and hasMousePadView report through
 * InputControlHost.
 */
package com.fenvoro.singletab;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.view.ViewGroup.LayoutParams;

import com.fenvoro.flashtheater.FlashTheaterViewContainer;
import com.fenvoro.gamepad.GamepadView;
import com.fenvoro.mousepad.MousePadView;

import unnamed.EventDispatcher;
import unnamed.InputControlHost;
import unnamed.TheaterControlView;

public final class SingleTabInputMainView extends SingleTabMainView implements InputControlHost {

    /**
     * Runs after the super constructor has bound mWebView, whose parent must be a ViewGroup for
     * the overlay to be added.
     */
    public SingleTabInputMainView(SingleTabActivity singleTabActivity, EventDispatcher inputDelegate) {
        super(singleTabActivity);

        this.inputDelegate = inputDelegate;
        // The theater controls are laid over the page in a layer of their own.
        overlayLayout = new RelativeLayout(singleTabActivity);
        ((ViewGroup) mWebView.getParent()).addView(overlayLayout, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
    }

    /**
     * Safe to call repeatedly; the field is cleared so hasGamepadView turns false.
     */
    public final void removeGamepadView() {
        if (gamepadView != null) {
            mControlContainerView.removeView(gamepadView);
            gamepadView = null;
        }
    }

    public final void removeMousePadView() {
        if (mousePadView != null) {
            mControlContainerView.removeView(mousePadView);
            mousePadView = null;
        }
    }

    /**
     * Replaces the field without removing an earlier gamepad, so call removeGamepadView first when
     * one may exist.
     */
    public final void addGamepadView() {
        gamepadView = new GamepadView(activity, null);
        gamepadView.setDelegate(inputDelegate);

        mControlContainerView.addView(gamepadView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        gamepadView.bringToFront();
    }

    /**
     * Sized from the container's current size before being added; if the container has not been
     * laid out yet, both sizes are 0.
     */
    public final void addMousePadView() {
        mousePadView = new MousePadView(activity, touchEnabled, inputDelegate);
        mousePadView.layoutMousePad(mControlContainerView.getWidth(), mControlContainerView.getHeight());
        mControlContainerView.addView(mousePadView);
        mousePadView.bringToFront();
    }

    /**
     * Does nothing without a mouse pad; otherwise re-sizes it to the container before making it
     * visible.
     */
    public final void showMousePadView() {
        if (hasMousePadView()) {
            if (mousePadView != null) {
                mousePadView.layoutMousePad(mControlContainerView.getWidth(), mControlContainerView.getHeight());
                mousePadView.setVisibility(View.VISIBLE);
                mousePadView.bringToFront();
            }
        }
    }

    @Override
    public final boolean hasMousePadView() {
        return mousePadView != null;
    }

    @Override
    public final boolean hasGamepadView() {
        return gamepadView != null;
    }

    public GamepadView gamepadView;
    public MousePadView mousePadView;
    public FlashTheaterViewContainer flashTheaterContainer;

    /**
     * Always true; handed to each new MousePadView.
     */
    public final boolean touchEnabled = true;
    public final EventDispatcher inputDelegate;

    public TheaterControlView theaterControls;
    public final RelativeLayout overlayLayout;
    /**
     * A hint and a dimming layer shown over the page; hidden while the theater is in use.
     */
    public View hintView, screenDim;
}
