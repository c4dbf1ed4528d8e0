/*
 * Pop-up menu over the theater view that holds a row of function buttons and a quality slider,
 * each row laid out to fit the screen width. Button taps either post events on the shared
 * EventDispatcher or call back into the parent FlashTheaterViewContainer, and every tap path ends
 * with that parent hiding the menu. The menu also subscribes to the same dispatcher:
 * MouseModeEvent updates the mouse button tint, and CameraButtonsEvent shows or hides the two
 * camera buttons and reruns updateLayout. Registration happens in the constructor and is undone in
 * onDetachedFromWindow.
 */
package com.fenvoro.flashtheater;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinCloudPhone.R;
import com.fenvoro.singletab.SingleTabInputMainView;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.CameraButtonsEvent;
import unnamed.CameraSwitchEvent;
import unnamed.EventDispatcher;
import unnamed.EventSubscriber;
import unnamed.FlipEvent;
import unnamed.MouseModeEvent;

class FlashMoreMenu extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Black at alpha 51 of 255; in SRC mode it replaces the background's colors, marking the mouse
     * button as off.
     */
    public final PorterDuffColorFilter dimFilter;
    public final ArrayList<TextView> functionButtons = new ArrayList<>();
    /**
     * Follows the last MouseModeEvent received; a mouse tap posts the negation, so this flips only
     * when that event comes back through onEvent.
     */
    public boolean mouseModeEnabled = false;
    /**
     * Set from CameraButtonsEvent; updateLayout uses it to decide whether the two camera buttons
     * show and how many buttons share the width.
     */
    public boolean cameraButtonsVisible = false;
    /**
     * Translucent white counterpart of dimFilter, applied while mouse mode is on.
     */
    public final PorterDuffColorFilter lightFilter = new PorterDuffColorFilter(Color.argb(51, 255, 255, 255), PorterDuff.Mode.SRC);
    public final LinearLayout qualityLayout;
    public final View validArea;
    public final LinearLayout buttonLayout;
    public final View menuBackground;
    public final TextView flipCameraButton;
    public final View inflatedView;
    public final TextView mirrorCameraButton;
    public final TextView keyboardButton;
    public final TextView mouseButton;
    public final TextView gamepadButton;

    public FlashMoreMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.dimFilter = new PorterDuffColorFilter(Color.argb(51, 0, 0, 0), PorterDuff.Mode.SRC);
        this.inflatedView = LayoutInflater.from(context).inflate(R.layout.flash_more_menu, this, true);
        TextView qualityTextView = (TextView) findViewById(R.id.flashQualityTextView);
        LinearLayout qualitySeekBarLayout = (LinearLayout) findViewById(R.id.flashQualitySeekBarLayout);
        this.qualityLayout = (LinearLayout) findViewById(R.id.flashQualityLayout);
        this.buttonLayout = (LinearLayout) findViewById(R.id.flashButtonLayout);
        SeekBar seekBar = (SeekBar) findViewById(R.id.flashQualitySeekBar);
        this.mirrorCameraButton = (TextView) findViewById(R.id.flashMirrorCameraButton);
        this.flipCameraButton = (TextView) findViewById(R.id.flashFlipCameraButton);
        this.keyboardButton = (TextView) findViewById(R.id.flashKeyboardButton);
        this.mouseButton = (TextView) findViewById(R.id.flashMouseButton);
        this.gamepadButton = (TextView) findViewById(R.id.flashGamepadButton);
        TextView exitButton = (TextView) findViewById(R.id.flashExitButton);
        this.menuBackground = findViewById(R.id.flashMoreMenuBackground);
        this.validArea = findViewById(R.id.flashMoreMenuValidArea);
        this.exitButton = exitButton;
        // The row holds the function buttons in layout order; updateLayout shares the width
        // among them.
        this.functionButtons.add(this.mirrorCameraButton);
        this.functionButtons.add(this.flipCameraButton);
        this.functionButtons.add(this.keyboardButton);
        this.functionButtons.add(this.mouseButton);
        this.functionButtons.add(this.gamepadButton);
        this.functionButtons.add(exitButton);
        // Every button shares this one listener, and onClick tells them apart by identity.
        for (TextView button : this.functionButtons) {
            button.setOnClickListener(this);
        }
        // A tap on the background matches no button branch, so it falls through and only closes
        // the menu.
        this.menuBackground.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        // Starts dim to match mouseModeEnabled being false.
        this.mouseButton.getBackground().setColorFilter(this.dimFilter);
        EventDispatcher.getInstance(context).register(this);
        // The first layout has the camera buttons hidden, because cameraButtonsVisible starts
        // false.
        updateLayout();
    }

    public final TextView exitButton;

    /**
     * Mirror and flip go to the plugin's camera, mouse toggles mouse mode, keyboard and gamepad go
     * to the theater's input host, exit leaves page fullscreen; a tap outside the buttons closes
     * the menu.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FlashTheaterViewContainer container = (FlashTheaterViewContainer) getParent();
        EventDispatcher bus = EventDispatcher.getInstance(getContext());
        if (view == this.mirrorCameraButton) {
            bus.post(new FlipEvent());
        } else if (view == this.flipCameraButton) {
            bus.post(new CameraSwitchEvent());
        } else if (view == this.mouseButton) {
            // Posts the toggled state instead of changing mouseModeEnabled here; the field and the
            // tint follow once this menu receives the event.
            bus.post(new MouseModeEvent(!this.mouseModeEnabled));
        } else if (view == this.keyboardButton) {
            // Reuses the container's own keyboard-button handler, which already closes the menu,
            // hence the early return.
            container.onClick(container.moveToKeyboardButton);
            return;
        } else if (view == this.gamepadButton) {
            // The delegate is cast to EventDispatcher to reach mainView, so a delegate of any
            // other type throws ClassCastException; with no delegate or no mainView the tap only
            // closes the menu.
            SingleTabInputMainView mainView = container.delegate != null
                    ? ((EventDispatcher) container.delegate).mainView : null;
            if (mainView != null) {
                // Each tap toggles the gamepad overlay on or off.
                if (mainView.hasGamepadView()) {
                    mainView.removeGamepadView();
                } else {
                    mainView.addGamepadView();
                }
            }
        } else if (view == this.exitButton) {
            PuffinPage page = PuffinPage.currentPage;
            // Only a page that is in fullscreen is changed; its flag is cleared before exf is
            // called.
            if (page != null && page.fullscreen) {
                page.fullscreen = false;
                page.exf();
            }
        }
        // Reached by every branch except keyboard, including a tap on the background.
        container.setMoreMenuVisible(false);
    }

    @EventSubscriber
    public void onEvent(MouseModeEvent mouseModeEvent) {
        this.mouseModeEnabled = mouseModeEvent.enabled;
        if (this.mouseModeEnabled) {
            this.mouseButton.getBackground().setColorFilter(this.lightFilter);
        } else {
            this.mouseButton.getBackground().setColorFilter(this.dimFilter);
        }
    }

    @EventSubscriber
    public void onEvent(CameraButtonsEvent cameraButtonsEvent) {
        // The layout depends on this flag, so it is recomputed at once.
        this.cameraButtonsVisible = cameraButtonsEvent.visible;
        updateLayout();
    }

    /**
     * Sets the button row's orientation and equal side margins, and the quality row's orientation,
     * from the current screen width and dimension resources.
     */
    public final void updateLayout() {
        int screenWidth = LemonUtilities.getScreenWidth();
        int buttonWidth = getContext().getResources().getDimensionPixelSize(R.dimen.flash_function_button_width);
        int marginX = getContext().getResources().getDimensionPixelSize(R.dimen.flash_function_button_margin_x);
        int marginY = getContext().getResources().getDimensionPixelSize(R.dimen.flash_function_button_margin_y);
        int halfMargin = marginX / 2;
        // Starts at six, the number of buttons added in the constructor.
        int size = this.functionButtons.size();
        if (this.cameraButtonsVisible) {
            this.mirrorCameraButton.setVisibility(View.VISIBLE);
            this.flipCameraButton.setVisibility(View.VISIBLE);
            // Horizontal only if all six buttons and their margins fit; halfMargin * 2 rounds an
            // odd marginX down, so 41 gives 40.
            if (screenWidth > (buttonWidth + (halfMargin * 2)) * size) {
                this.buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                this.buttonLayout.setOrientation(LinearLayout.VERTICAL);
                // In the vertical case the margin math counts half as many buttons: Math.round(6 /
                // 2.0f) = 3.
                size = Math.round(size / 2.0f);
            }
        } else {
            this.mirrorCameraButton.setVisibility(View.GONE);
            this.flipCameraButton.setVisibility(View.GONE);
            this.buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            // With the two camera buttons gone, four are counted.
            size -= 2;
        }
        if (LemonUtilities.isDesktop()) {
            this.gamepadButton.setVisibility(View.GONE);
            this.keyboardButton.setVisibility(View.GONE);
            this.mouseButton.setVisibility(View.GONE);
        }
        // Splits the leftover width into a margin on each side of each button, capped at marginX.
        // Example: screen 1080, width 120 and size 4 give ((1080 - 480) / 4) / 2 = 75, then
        // marginX if that is smaller. If the buttons alone are wider than the screen, the result
        // is negative.
        int margin = ((screenWidth - (buttonWidth * size)) / size) / 2;
        if (margin > marginX) {
            margin = marginX;
        }
        // Hidden buttons get the same margins; GONE ones take no space either way.
        Iterator<TextView> it = this.functionButtons.iterator();
        while (it.hasNext()) {
            TextView next = it.next();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) next.getLayoutParams();
            layoutParams.setMargins(margin, marginY, margin, marginY);
            next.setLayoutParams(layoutParams);
        }
        int qualityTextWidth = getContext().getResources().getDimensionPixelSize(R.dimen.flash_quality_text_width);
        int qualityRowWidth = qualityTextWidth + getContext().getResources().getDimensionPixelSize(R.dimen.flash_quality_seekbar_layout_width);
        // Label and slider sit side by side only when their combined width is strictly less than
        // the screen width.
        if (screenWidth > qualityRowWidth) {
            this.qualityLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            this.qualityLayout.setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * Unregisters from EventDispatcher before detaching, so events stop reaching a menu that is off
     * screen.
     */
    @Override // android.widget.RelativeLayout, android.view.ViewGroup, android.view.View
    public final void onDetachedFromWindow() {
        EventDispatcher.getInstance(getContext()).unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Moving the slider triggers nothing here.
     */
    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        seekBar.getProgress();
    }
}
