/*
 * Builds a gamepad control by inflating its layout into this RelativeLayout and keeping references
 * to the root, the inner direction pad and the settings background. setSettingMode shows or hides
 * that background, and the owner can attach a delegate.
 */
package com.fenvoro.gamepad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoro.puffinCloudPhone.R;

public class GamepadView extends RelativeLayout {

    public final View rootView;

    public final View innerDPad;
    public final View settingBackground;

    public Delegate delegate;

    public interface Delegate {
    }

    public GamepadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing this with attachToRoot true adds the layout's children directly to this view, so
        // the findViewById calls below search them, and the returned root is this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.viewcomp_gamepad, this, true);

        TextView dPadLarge = findViewById(R.id.gamepadDPadLarge);
        innerDPad = findViewById(R.id.innerDPad);

        TextView setting = findViewById(R.id.gamepadSetting);

        TextView leftButton = findViewById(R.id.gamepadLeftButton);
        TextView topButton = findViewById(R.id.gamepadTopButton);
        TextView rightButton = findViewById(R.id.gamepadRightButton);
        TextView bottomButton = findViewById(R.id.gamepadBottomButton);
        settingBackground = findViewById(R.id.gamepadSettingBackground);
        // The settings background shows only in setting mode.
        setSettingMode(false);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setSettingMode(boolean enabled) {
        // GONE rather than INVISIBLE, so the hidden background takes no layout space.
        settingBackground.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

}
