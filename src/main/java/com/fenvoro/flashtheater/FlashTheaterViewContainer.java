package com.fenvoro.flashtheater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.puffinCloudPhone.R;

import unnamed.EventDispatcher;

/**
 * Hosts two overlay buttons that can be dragged horizontally, keyboard and more, plus the more
 * menu. A touch counts as a drag only once it moves past touchMoveThreshold; otherwise it is a
 * click.
 */
public class FlashTheaterViewContainer extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    public boolean dragging;
    public Delegate delegate;
    public final TextView moreButton;
    public final FlashMoreMenu moreMenu;
    public boolean moreMenuShown;
    public final TextView moveToKeyboardButton;
    /**
     * Horizontal travel in px that a touch must exceed before it is treated as a drag rather than
     * a click.
     */
    public final int touchMoveThreshold;
    /**
     * Margins of the touched button at ACTION_DOWN: index 0 is left, index 1 is right. Each move
     * is applied relative to these values.
     */
    public final int[] touchStartMargins;
    public float touchStartX;

    /**
     * onClick casts the delegate to EventDispatcher, so any other implementation set here throws
     * ClassCastException on a keyboard click.
     */
    public interface Delegate {
    }

    public FlashTheaterViewContainer(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FlashTheaterViewContainer(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.delegate = null;
        this.dragging = false;
        this.touchStartMargins = new int[2];
        this.moreMenuShown = false;
        this.touchMoveThreshold = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_touch_move_threshold);
        LayoutInflater.from(context).inflate(R.layout.viewcomp_theater_mode, this, true);
        this.moveToKeyboardButton = (TextView) findViewById(R.id.flashKeyboardButton);
        this.moreButton = (TextView) findViewById(R.id.flashMoreButton);
        this.moreMenu = (FlashMoreMenu) findViewById(R.id.flashMoreMenu);
        this.moveToKeyboardButton.setOnClickListener(this);
        this.moveToKeyboardButton.setOnTouchListener(this);
        this.moreButton.setOnClickListener(this);
        this.moreButton.setOnTouchListener(this);
    }

    /**
     * Does nothing if the state is unchanged. Showing the menu makes both buttons INVISIBLE, so
     * they keep their space and params, and raises the menu and this container above their
     * siblings. Hiding it raises the buttons above the menu again.
     */
    public final void setMoreMenuVisible(boolean z) {
        if (this.moreMenuShown == z) {
            return;
        }
        this.moreMenuShown = z;
        View view = this.moveToKeyboardButton;
        View view2 = this.moreButton;
        View view3 = this.moreMenu;
        if (z) {
            view2.setVisibility(4);
            view.setVisibility(4);
            view3.setVisibility(0);
            view3.bringToFront();
            bringToFront();
            return;
        }
        view3.setVisibility(4);
        view2.setVisibility(0);
        view2.bringToFront();
        view.setVisibility(0);
        view.bringToFront();
    }

    @Override // android.view.ViewGroup, android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The menu starts closed and sized to the screen; the two buttons show over the page.
        this.moreMenu.setVisibility(4);
        this.moreMenu.updateLayout();
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Hands off to the delegate and hides the dim, overlay and hint views when they exist. The
        // menu is closed even when there is no delegate.
        if (view == this.moveToKeyboardButton) {
            if (this.delegate != null) {
                ((EventDispatcher) this.delegate).onKeyboardButtonClick();
                View screenDim = ((EventDispatcher) this.delegate).mainView.screenDim;
                if (screenDim != null) {
                    screenDim.setVisibility(4);
                }
                View overlayView = ((EventDispatcher) this.delegate).mainView.overlayLayout;
                if (overlayView != null) {
                    overlayView.setVisibility(4);
                }
            }
            setMoreMenuVisible(false);
            if (this.delegate != null) {
                View hintView = ((EventDispatcher) this.delegate).mainView.hintView;
                if (hintView != null) {
                    hintView.setVisibility(4);
                }
            }
        } else if (view == this.moreButton) {
            setMoreMenuVisible(true);
        }
    }

    /**
     * Returns true only once a drag has started. That consumes MOVE and UP so no click fires after
     * a drag; a tap below the threshold returns false and still becomes a click.
     */
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = this.touchMoveThreshold;
        int[] iArr = this.touchStartMargins;
        View moreView = this.moreButton;
        View keyboardView = this.moveToKeyboardButton;
        if (view == keyboardView) {
            int screenWidth = LemonUtilities.getScreenWidth();
            int dimensionPixelSize = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_width);
            int dimensionPixelSize2 = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_min_left_margin);
            int dimensionPixelSize3 = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_min_right_margin);
            switch (motionEvent.getAction()) {
                // ACTION_DOWN records the starting margins and raw x and resets dragging for each
                // new gesture.
                case 0:
                    motionEvent.getRawX();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    iArr[0] = layoutParams.leftMargin;
                    iArr[1] = layoutParams.rightMargin;
                    this.dragging = false;
                    this.touchStartX = motionEvent.getRawX();
                    break;
                case 1:
                    if (this.dragging) {
                        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) view.getLayoutParams();
                        int i2 = layoutParams2.leftMargin;
                        int i3 = layoutParams2.rightMargin;
                        // Gravity bits 5 (RIGHT) and 3 (LEFT) select the anchored side. The
                        // opposite margin is derived so both edges are known. Example: screen
                        // 1080, right 100 and width 120 give left 860.
                        if ((layoutParams2.gravity & 5) == 5) {
                            i2 = (screenWidth - i3) - dimensionPixelSize;
                        } else if ((layoutParams2.gravity & 3) == 3) {
                            i3 = (screenWidth - i2) - dimensionPixelSize;
                        }
                        FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) moreView.getLayoutParams();
                        int i4 = layoutParams3.leftMargin;
                        int i5 = layoutParams3.rightMargin;
                        // Only a right-anchored partner needs its left edge derived; a
                        // left-anchored partner's leftMargin is already its edge.
                        if ((layoutParams3.gravity & 5) == 5) {
                            i4 = (screenWidth - i5) - dimensionPixelSize;
                        }
                        int i6 = i2 - i4;
                        // If the left edges are closer than one button width, the buttons overlap,
                        // and this one is pushed away by the overlap. Example: 860 vs 800 with
                        // width 120 gives an overlap of 60, so the left edge becomes 920.
                        if (Math.abs(i6) < dimensionPixelSize) {
                            int abs = dimensionPixelSize - Math.abs(i6);
                            if (i2 >= i4) {
                                i2 += abs;
                                i3 -= abs;
                            } else {
                                i2 -= abs;
                                i3 += abs;
                            }
                        }
                        // If the push crossed a minimum margin, the button jumps two widths past
                        // its partner. The checks run right then left, so a spot too tight on both
                        // sides ends where the overlap push left it.
                        if (i3 < dimensionPixelSize3) {
                            i2 -= dimensionPixelSize + dimensionPixelSize;
                            i3 += dimensionPixelSize + dimensionPixelSize;
                        }
                        if (i2 < dimensionPixelSize2) {
                            i2 += dimensionPixelSize + dimensionPixelSize;
                            i3 -= dimensionPixelSize + dimensionPixelSize;
                        }
                        // Only the anchored side gets a margin; the bottom is reset from
                        // resources. With neither LEFT nor RIGHT gravity, the margins are left as
                        // they were.
                        if ((layoutParams2.gravity & 5) == 5) {
                            layoutParams2.setMargins(0, 0, i3, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        } else if ((layoutParams2.gravity & 3) == 3) {
                            layoutParams2.setMargins(i2, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        }
                        view.setLayoutParams(layoutParams2);
                    }
                    return this.dragging;
                // Once the threshold is passed, dragging stays on for the rest of the gesture,
                // even if the finger returns near the start.
                case 2:
                    motionEvent.getRawX();
                    int rawX = (int) (motionEvent.getRawX() - this.touchStartX);
                    if (this.dragging || Math.abs(rawX) > i) {
                        FrameLayout.LayoutParams layoutParams4 = (FrameLayout.LayoutParams) view.getLayoutParams();
                        int i7 = iArr[0] + rawX;
                        int i8 = iArr[1] - rawX;
                        // Gravity 85 is BOTTOM|RIGHT. The right margin is clamped between the
                        // minimum right margin and screen - width - minimum left margin. Example:
                        // 1080 - 120 - 40 = 920 at most.
                        if (layoutParams4.gravity == 85) {
                            int i9 = dimensionPixelSize3;
                            if (i8 > dimensionPixelSize3) {
                                i9 = screenWidth - (dimensionPixelSize + dimensionPixelSize2);
                                if (i8 < i9) {
                                    i9 = i8;
                                }
                            }
                            layoutParams4.setMargins(0, 0, i9, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        } else {
                            // Any other gravity is treated as left-anchored, with its left margin
                            // clamped the same way.
                            int i10 = dimensionPixelSize2;
                            if (i7 > dimensionPixelSize2) {
                                i10 = screenWidth - (dimensionPixelSize + dimensionPixelSize3);
                                if (i7 < i10) {
                                    i10 = i7;
                                }
                            }
                            layoutParams4.setMargins(i10, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        }
                        view.setLayoutParams(layoutParams4);
                        this.dragging = true;
                        return true;
                    } else {
                        return false;
                    }
            }
        } else if (view == moreView) {
            int screenWidth2 = LemonUtilities.getScreenWidth();
            int dimensionPixelSize4 = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_width);
            int dimensionPixelSize5 = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_min_left_margin);
            int dimensionPixelSize6 = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_min_right_margin);
            switch (motionEvent.getAction()) {
                case 0:
                    motionEvent.getRawX();
                    FrameLayout.LayoutParams layoutParams5 = (FrameLayout.LayoutParams) view.getLayoutParams();
                    iArr[0] = layoutParams5.leftMargin;
                    iArr[1] = layoutParams5.rightMargin;
                    this.dragging = false;
                    this.touchStartX = motionEvent.getRawX();
                    break;
                case 1:
                    if (this.dragging) {
                        FrameLayout.LayoutParams layoutParams6 = (FrameLayout.LayoutParams) view.getLayoutParams();
                        int i11 = layoutParams6.leftMargin;
                        int i12 = layoutParams6.rightMargin;
                        if ((layoutParams6.gravity & 5) == 5) {
                            i11 = (screenWidth2 - i12) - dimensionPixelSize4;
                        } else if ((layoutParams6.gravity & 3) == 3) {
                            i12 = (screenWidth2 - i11) - dimensionPixelSize4;
                        }
                        FrameLayout.LayoutParams layoutParams7 = (FrameLayout.LayoutParams) keyboardView.getLayoutParams();
                        int i13 = layoutParams7.leftMargin;
                        int i14 = layoutParams7.rightMargin;
                        if ((layoutParams7.gravity & 5) == 5) {
                            i13 = (screenWidth2 - i14) - dimensionPixelSize4;
                        }
                        int i15 = i11 - i13;
                        if (Math.abs(i15) < dimensionPixelSize4) {
                            int abs2 = dimensionPixelSize4 - Math.abs(i15);
                            if (i11 >= i13) {
                                i11 += abs2;
                                i12 -= abs2;
                            } else {
                                i11 -= abs2;
                                i12 += abs2;
                            }
                        }
                        if (i12 < dimensionPixelSize6) {
                            i11 -= dimensionPixelSize4 + dimensionPixelSize4;
                            i12 += dimensionPixelSize4 + dimensionPixelSize4;
                        }
                        if (i11 < dimensionPixelSize5) {
                            i11 += dimensionPixelSize4 + dimensionPixelSize4;
                            i12 -= dimensionPixelSize4 + dimensionPixelSize4;
                        }
                        if ((layoutParams6.gravity & 5) == 5) {
                            layoutParams6.setMargins(0, 0, i12, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        } else if ((layoutParams6.gravity & 3) == 3) {
                            layoutParams6.setMargins(i11, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        }
                        view.setLayoutParams(layoutParams6);
                    }
                    return this.dragging;
                case 2:
                    motionEvent.getRawX();
                    int rawX2 = (int) (motionEvent.getRawX() - this.touchStartX);
                    if (this.dragging || Math.abs(rawX2) > i) {
                        FrameLayout.LayoutParams layoutParams8 = (FrameLayout.LayoutParams) view.getLayoutParams();
                        int i16 = iArr[1] - rawX2;
                        int i17 = iArr[0] + rawX2;
                        if (layoutParams8.gravity == 85) {
                            int i18 = dimensionPixelSize6;
                            if (i16 > dimensionPixelSize6) {
                                i18 = screenWidth2 - (dimensionPixelSize4 + dimensionPixelSize5);
                                if (i16 < i18) {
                                    i18 = i16;
                                }
                            }
                            layoutParams8.setMargins(0, 0, i18, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        } else {
                            int i19 = dimensionPixelSize5;
                            if (i17 > dimensionPixelSize5) {
                                i19 = screenWidth2 - (dimensionPixelSize4 + dimensionPixelSize6);
                                if (i17 < i19) {
                                    i19 = i17;
                                }
                            }
                            layoutParams8.setMargins(i19, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        }
                        view.setLayoutParams(layoutParams8);
                        this.dragging = true;
                        return true;
                    } else {
                        return false;
                    }
            }
        }
        // Other views and other actions, such as ACTION_CANCEL, are not consumed.
        return false;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }
}
