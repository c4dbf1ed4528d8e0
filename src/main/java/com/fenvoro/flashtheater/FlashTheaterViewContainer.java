/*
 * Hosts two floating buttons over the theater page, one that opens keyboard input and one that
 * opens the FlashMoreMenu, along with the menu itself. Either button can be dragged sideways along
 * the bottom: onTouch saves its margins at touch-down, moves the anchored margin within limits
 * during the drag, and on release pushes the button clear of the other one and back inside the
 * edges. The dragging flag ties these phases together and decides whether the release is consumed,
 * so that a drag is not also taken as a click. setMoreMenuVisible swaps between the menu and the
 * two buttons. FlashMoreMenu casts its getParent() to this class, so the menu must stay a direct
 * child.
 */
package com.fenvoro.flashtheater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.puffinCloudPhone.R;

import unnamed.EventDispatcher;

public class FlashTheaterViewContainer extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Becomes true once a move passes touchMoveThreshold and stays true until the next
     * ACTION_DOWN; onTouch returns it on ACTION_UP, so a drag swallows the click.
     */
    public boolean dragging;
    /**
     * Typed as the empty Delegate, but each use casts it to EventDispatcher to reach mainView and
     * onKeyboardButtonClick, so only that type works here; null skips those calls.
     */
    public Delegate delegate;
    public final TextView moreButton;
    public final FlashMoreMenu moreMenu;
    /**
     * Tracks the menu state so setMoreMenuVisible can skip calls that change nothing.
     */
    public boolean moreMenuShown;
    public final TextView moveToKeyboardButton;
    /**
     * Pixels of horizontal travel a touch must exceed before it counts as a drag.
     */
    public final int touchMoveThreshold;
    /**
     * Index 0 holds the left margin and index 1 the right margin of the touched button at
     * ACTION_DOWN; both buttons share it, and each ACTION_DOWN overwrites it.
     */
    public final int[] touchStartMargins;
    /**
     * Raw screen X at ACTION_DOWN; drags measure deltaX from it.
     */
    public float touchStartX;

    public interface Delegate {
    }

    public FlashTheaterViewContainer(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FlashTheaterViewContainer(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.delegate = null;
        this.dragging = false;
        this.touchStartMargins = new int[2];
        this.moreMenuShown = false;
        this.touchMoveThreshold = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_touch_move_threshold);
        LayoutInflater.from(context).inflate(R.layout.viewcomp_theater_mode, this, true);
        this.moveToKeyboardButton = (TextView) findViewById(R.id.flashKeyboardButton);
        this.moreButton = (TextView) findViewById(R.id.flashMoreButton);
        this.moreMenu = (FlashMoreMenu) findViewById(R.id.flashMoreMenu);
        // Each button gets both listeners: onTouch handles dragging, and a click arrives only when
        // onTouch returned false for the release.
        this.moveToKeyboardButton.setOnClickListener(this);
        this.moveToKeyboardButton.setOnTouchListener(this);
        this.moreButton.setOnClickListener(this);
        this.moreButton.setOnTouchListener(this);
    }

    /**
     * Calling it with the current state does nothing, so FlashMoreMenu can call it after every
     * tap.
     */
    public final void setMoreMenuVisible(boolean visible) {
        if (this.moreMenuShown == visible) {
            return;
        }
        this.moreMenuShown = visible;
        if (visible) {
            // INVISIBLE keeps the buttons in the layout while they are hidden.
            moreButton.setVisibility(View.INVISIBLE);
            moveToKeyboardButton.setVisibility(View.INVISIBLE);
            moreMenu.setVisibility(View.VISIBLE);
            // The menu is raised inside this container, then the container inside its own parent,
            // so the menu draws above the siblings of both.
            moreMenu.bringToFront();
            bringToFront();
            return;
        }
        // Closing runs the other way: the buttons are raised after the menu is hidden, so they
        // draw above it.
        moreMenu.setVisibility(View.INVISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.bringToFront();
        moveToKeyboardButton.setVisibility(View.VISIBLE);
        moveToKeyboardButton.bringToFront();
    }

    @Override // android.view.ViewGroup, android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The menu starts closed and sized to the screen; the two buttons show over the page.
        this.moreMenu.setVisibility(View.INVISIBLE);
        this.moreMenu.updateLayout();
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Hands keyboard input to the delegate, hides the main view's dim layer and overlay,
        // closes the menu, then hides the hint; without a delegate only the menu closes.
        if (view == this.moveToKeyboardButton) {
            if (this.delegate != null) {
                ((EventDispatcher) this.delegate).onKeyboardButtonClick();
                View screenDim = ((EventDispatcher) this.delegate).mainView.screenDim;
                if (screenDim != null) {
                    screenDim.setVisibility(View.INVISIBLE);
                }
                View overlayView = ((EventDispatcher) this.delegate).mainView.overlayLayout;
                if (overlayView != null) {
                    overlayView.setVisibility(View.INVISIBLE);
                }
            }
            setMoreMenuVisible(false);
            if (this.delegate != null) {
                View hintView = ((EventDispatcher) this.delegate).mainView.hintView;
                if (hintView != null) {
                    hintView.setVisibility(View.INVISIBLE);
                }
            }
        } else if (view == this.moreButton) {
            setMoreMenuVisible(true);
        }
    }

    /**
     * Runs the same drag logic for either button, differing only in which button counts as the
     * other one. Returning false for ACTION_DOWN and for moves under the threshold lets the
     * button's own click handling go on; returning true stops it.
     */
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (view == moveToKeyboardButton) {
            // Screen width and limits are reread on every event, so a changed screen width takes
            // effect on the next event.
            int screenWidth = LemonUtilities.getScreenWidth();
            int buttonWidth = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_width);
            int minLeftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_min_left_margin);
            int minRightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_min_right_margin);
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    motionEvent.getRawX();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    // Both margins are saved so a drag can move whichever one the gravity anchors.
                    touchStartMargins[0] = layoutParams.leftMargin;
                    touchStartMargins[1] = layoutParams.rightMargin;
                    // Each touch sequence starts out as a possible click.
                    this.dragging = false;
                    this.touchStartX = motionEvent.getRawX();
                    // The break leads to the final return false, so the button still gets the
                    // press.
                    break;
                case MotionEvent.ACTION_UP:
                    if (this.dragging) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                        int left = params.leftMargin;
                        int right = params.rightMargin;
                        // The RIGHT or LEFT gravity bits select the anchored side. The
                        // opposite margin is derived so both edges are known. Example: screen
                        // 1080, right 100 and width 120 give left 860.
                        if ((params.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                            left = (screenWidth - right) - buttonWidth;
                        } else if ((params.gravity & Gravity.LEFT) == Gravity.LEFT) {
                            right = (screenWidth - left) - buttonWidth;
                        }
                        // The other button's left edge is found the same way; for a left-anchored
                        // button its left margin is used as it is.
                        FrameLayout.LayoutParams otherParams = (FrameLayout.LayoutParams) moreButton.getLayoutParams();
                        int otherLeft = otherParams.leftMargin;
                        int otherRight = otherParams.rightMargin;
                        if ((otherParams.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                            otherLeft = (screenWidth - otherRight) - buttonWidth;
                        }
                        // If the two left edges are less than one button width apart, the dragged
                        // button is pushed away by the overlap, toward the side it already lies
                        // on. Example: width 120, left 500 and other 450 give distance 50 and
                        // overlap 70, so left becomes 570 and right drops by 70.
                        int distance = left - otherLeft;
                        if (Math.abs(distance) < buttonWidth) {
                            int overlap = buttonWidth - Math.abs(distance);
                            // A tie, with equal edges, pushes to the right.
                            if (left >= otherLeft) {
                                left += overlap;
                                right -= overlap;
                            } else {
                                left -= overlap;
                                right += overlap;
                            }
                        }
                        // If the push crossed the right limit, the button jumps two widths left,
                        // just past the other button; the next check jumps the other way if that
                        // crosses the left limit. Example: screen 1080, width 120, other at 860,
                        // pushed to 980 gives right -20, so left becomes 740.
                        if (right < minRightMargin) {
                            left -= buttonWidth + buttonWidth;
                            right += buttonWidth + buttonWidth;
                        }
                        if (left < minLeftMargin) {
                            left += buttonWidth + buttonWidth;
                            right -= buttonWidth + buttonWidth;
                        }
                        // Only the anchored margin is written back; the opposite one is zeroed and
                        // the bottom margin comes from a dimension resource.
                        if ((params.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                            params.setMargins(0, 0, right, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        } else if ((params.gravity & Gravity.LEFT) == Gravity.LEFT) {
                            params.setMargins(left, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        }
                        view.setLayoutParams(params);
                    }
                    // After a drag, true consumes the release so no click follows; for a plain
                    // tap, false lets the click through.
                    return this.dragging;
                case MotionEvent.ACTION_MOVE:
                    motionEvent.getRawX();
                    // Horizontal distance from the touch-down point, truncated to whole pixels.
                    int deltaX = (int) (motionEvent.getRawX() - this.touchStartX);
                    // Once dragging has started, every move is handled, even if the finger comes
                    // back within the threshold.
                    if (this.dragging || Math.abs(deltaX) > touchMoveThreshold) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                        // Moving right by deltaX grows the left margin and shrinks the right one
                        // by the same amount. Example: right 100 at touch-down and the finger 30
                        // px to the right give right 70.
                        int left = touchStartMargins[0] + deltaX;
                        int right = touchStartMargins[1] - deltaX;
                        // With BOTTOM|RIGHT gravity the right margin is clamped between the
                        // minimum right margin and screen - width - minimum left margin. Example:
                        // 1080 - 120 - 40 = 920 at most.
                        if (params.gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
                            // A value at or below the minimum snaps to it; above it, the smaller
                            // of the drag value and the upper bound wins.
                            int rightMargin = minRightMargin;
                            if (right > minRightMargin) {
                                rightMargin = screenWidth - (buttonWidth + minLeftMargin);
                                if (right < rightMargin) {
                                    rightMargin = right;
                                }
                            }
                            params.setMargins(0, 0, rightMargin, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        } else {
                            // Any gravity other than exactly BOTTOM|RIGHT is treated as
                            // left-anchored, with the left margin kept between minLeftMargin and
                            // screen - width - minRightMargin.
                            int leftMargin = minLeftMargin;
                            if (left > minLeftMargin) {
                                leftMargin = screenWidth - (buttonWidth + minRightMargin);
                                if (left < leftMargin) {
                                    leftMargin = left;
                                }
                            }
                            params.setMargins(leftMargin, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        }
                        view.setLayoutParams(params);
                        // Set after the first accepted move, so later small moves and the release
                        // are handled as part of the drag.
                        this.dragging = true;
                        return true;
                    } else {
                        // Small jitter stays a possible tap.
                        return false;
                    }
            }
        } else if (view == moreButton) {
            // Same steps as for the keyboard button, with the roles swapped.
            int screenWidth = LemonUtilities.getScreenWidth();
            int buttonWidth = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_width);
            int minLeftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_min_left_margin);
            int minRightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_min_right_margin);
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    motionEvent.getRawX();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    touchStartMargins[0] = layoutParams.leftMargin;
                    touchStartMargins[1] = layoutParams.rightMargin;
                    this.dragging = false;
                    this.touchStartX = motionEvent.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
                    if (this.dragging) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                        int left = params.leftMargin;
                        int right = params.rightMargin;
                        if ((params.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                            left = (screenWidth - right) - buttonWidth;
                        } else if ((params.gravity & Gravity.LEFT) == Gravity.LEFT) {
                            right = (screenWidth - left) - buttonWidth;
                        }
                        // On release the keyboard button is the one to keep clear of; its left
                        // edge is found as above.
                        FrameLayout.LayoutParams otherParams = (FrameLayout.LayoutParams) moveToKeyboardButton.getLayoutParams();
                        int otherLeft = otherParams.leftMargin;
                        int otherRight = otherParams.rightMargin;
                        if ((otherParams.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                            otherLeft = (screenWidth - otherRight) - buttonWidth;
                        }
                        int distance = left - otherLeft;
                        if (Math.abs(distance) < buttonWidth) {
                            int overlap = buttonWidth - Math.abs(distance);
                            if (left >= otherLeft) {
                                left += overlap;
                                right -= overlap;
                            } else {
                                left -= overlap;
                                right += overlap;
                            }
                        }
                        if (right < minRightMargin) {
                            left -= buttonWidth + buttonWidth;
                            right += buttonWidth + buttonWidth;
                        }
                        if (left < minLeftMargin) {
                            left += buttonWidth + buttonWidth;
                            right -= buttonWidth + buttonWidth;
                        }
                        if ((params.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                            params.setMargins(0, 0, right, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        } else if ((params.gravity & Gravity.LEFT) == Gravity.LEFT) {
                            params.setMargins(left, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        }
                        view.setLayoutParams(params);
                    }
                    return this.dragging;
                case MotionEvent.ACTION_MOVE:
                    motionEvent.getRawX();
                    int deltaX = (int) (motionEvent.getRawX() - this.touchStartX);
                    // Same threshold and margin arithmetic as for the keyboard button, including
                    // the clamp below.
                    if (this.dragging || Math.abs(deltaX) > touchMoveThreshold) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                        int right = touchStartMargins[1] - deltaX;
                        int left = touchStartMargins[0] + deltaX;
                        if (params.gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
                            int rightMargin = minRightMargin;
                            if (right > minRightMargin) {
                                rightMargin = screenWidth - (buttonWidth + minLeftMargin);
                                if (right < rightMargin) {
                                    rightMargin = right;
                                }
                            }
                            params.setMargins(0, 0, rightMargin, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        } else {
                            int leftMargin = minLeftMargin;
                            if (left > minLeftMargin) {
                                leftMargin = screenWidth - (buttonWidth + minRightMargin);
                                if (left < leftMargin) {
                                    leftMargin = left;
                                }
                            }
                            params.setMargins(leftMargin, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        }
                        view.setLayoutParams(params);
                        this.dragging = true;
                        return true;
                    } else {
                        return false;
                    }
            }
        }
        // Reached after ACTION_DOWN, for actions the switches don't list such as cancel, and for
        // any other view, leaving the touch to the view itself.
        return false;
    }

    /**
     * The object passed must also be an EventDispatcher, because each use of the field casts it to
     * that type.
     */
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }
}
