/*
 * Builds an HSV color picker as a vertical stack of three inflated slider rows: hue 0–360,
 * saturation 0–100 and value 0–100. The shared hsv array connects the two directions of flow.
 * setColor decomposes a packed color into hsv and pushes it to the sliders through syncSliders. A
 * user drag reads all three sliders back into hsv, recomputes color, repaints every slider's
 * gradient track and notifies the listener. Each track is drawn from the other two components, so
 * moving one slider recolors the tracks of the others.
 */
package com.fenvoro.picker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fenvoro.puffinCloudPhone.R;

import unnamed.ColorPickerAdvancedComponent;
import unnamed.OnColorChangedListener;

public class ColorPickerAdvanced extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    /**
     * Holds hue in degrees 0–360 and saturation and value in 0–1, the layout Color.colorToHSV
     * fills. Both constructors allocate it before createSliders, because syncSliders reads it
     * immediately; it starts as all zeros.
     */
    public final float[] hsv;
    public ColorPickerAdvancedComponent hueSlider;
    public ColorPickerAdvancedComponent saturationSlider;
    public ColorPickerAdvancedComponent valueSlider;
    /**
     * Packed color last passed to setColor or computed from the sliders. Color.HSVToColor always
     * yields full alpha, so any alpha given to setColor is replaced by opaque after the first user
     * drag.
     */
    public int color;
    public OnColorChangedListener listener;

    public ColorPickerAdvanced(Context context, AttributeSet attrs) {
        super(context, attrs);
        hsv = new float[3];
        createSliders();
    }

    public ColorPickerAdvanced(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hsv = new float[3];
        createSliders();
    }

    /**
     * Inflates one slider row with no parent and appends it with addView, so rows appear top to
     * bottom in the order this is called. The returned component wraps the inflated view with its
     * label, maximum and change callback.
     */
    public final ColorPickerAdvancedComponent createSlider(int textResId, int maxValue, SeekBar.OnSeekBarChangeListener callback) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.color_picker_advanced_component, null);
        addView(view);
        return new ColorPickerAdvancedComponent(view, textResId, maxValue, callback);
    }

    public final void createSliders() {
        setOrientation(LinearLayout.VERTICAL);

        // All three sliders use this view as their callback, so a change to any of them lands in
        // onProgressChanged.
        hueSlider = createSlider(R.string.color_picker_hue, 360, this);
        saturationSlider = createSlider(R.string.color_picker_saturation, 100, this);
        valueSlider = createSlider(R.string.color_picker_value, 100, this);

        // Pushes the initial all-zero hsv to the sliders and paints the first gradients.
        syncSliders();
    }

    public final void syncSliders() {
        float h = hsv[0], s = hsv[1], v = hsv[2];

        // Scales saturation and value to the 0–100 slider range and clamps them, for example s =
        // 0.456 gives round(45.6) = 46.
        int sInt = Math.max(Math.min(Math.round(s * 100), 100), 0);
        int vInt = Math.max(Math.min(Math.round(v * 100), 100), 0);

        // Hue is truncated rather than rounded, so 359.7 becomes 359. Progress set from code
        // reports fromUser as false, so onProgressChanged ignores these calls and neither
        // overwrites hsv nor notifies the listener.
        hueSlider.seekBar.setProgress((int) h);
        saturationSlider.seekBar.setProgress(sInt);
        valueSlider.seekBar.setProgress(vInt);

        updateHueGradient();
        updateSaturationGradient();
        updateValueGradient();
    }

    /**
     * Builds seven hue stops at 0, 60, …, 360 degrees using the current saturation and value. The
     * track therefore greys or darkens along with them, and the 360 stop wraps back to the same
     * red as the 0 stop.
     */
    public final void updateHueGradient() {
        float[] hueHSV = new float[3];
        hueHSV[1] = hsv[1];
        hueHSV[2] = hsv[2];

        int[] hueGradient = new int[7];
        for (int i = 0; i < 7; i++) {
            hueHSV[0] = i * 60f;
            hueGradient[i] = Color.HSVToColor(hueHSV);
        }

        hueSlider.setGradientColors(hueGradient);
    }

    /**
     * Saturation track runs from s = 0, the grey at the current value, to s = 1, at the current
     * hue and value.
     */
    public final void updateSaturationGradient() {
        // Set end values
        float[] hsvLower = new float[3];
        hsvLower[0] = hsv[0];
        hsvLower[1] = 0.0f;
        hsvLower[2] = hsv[2];

        float[] hsvUpper = new float[3];
        hsvUpper[0] = hsv[0];
        hsvUpper[1] = 1.0f;
        hsvUpper[2] = hsv[2];

        int[] satGradient = new int[2];

        satGradient[0] = Color.HSVToColor(hsvLower);
        satGradient[1] = Color.HSVToColor(hsvUpper);

        saturationSlider.setGradientColors(satGradient);
    }

    /**
     * Value track runs from black at v = 0 to full brightness at the current hue and saturation.
     */
    public final void updateValueGradient() {
        float[] hsvLower = new float[3];
        hsvLower[0] = hsv[0];
        hsvLower[1] = hsv[1];
        hsvLower[2] = 0f;

        float[] hsvUpper = new float[3];
        hsvUpper[0] = hsv[0];
        hsvUpper[1] = hsv[1];
        hsvUpper[2] = 1f;

        int[] valGradient = new int[2];
        valGradient[0] = Color.HSVToColor(hsvLower);
        valGradient[1] = Color.HSVToColor(hsvUpper);

        valueSlider.setGradientColors(valGradient);
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are handled. All three sliders are read, not just the one that
        // moved, so hsv always matches what the sliders show; for example, saturation progress 46
        // becomes 0.46.
        if (fromUser) {
            float h = hueSlider.seekBar.getProgress();
            float s = (float) saturationSlider.seekBar.getProgress() / 100;
            float v = (float) valueSlider.seekBar.getProgress() / 100;

            hsv[0] = h;
            hsv[1] = s;
            hsv[2] = v;

            color = Color.HSVToColor(hsv);

            updateHueGradient();
            updateSaturationGradient();
            updateValueGradient();

            // The listener is optional and receives the new color only after every gradient is
            // repainted.
            if (listener != null) listener.onColorChanged(getColor());
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public int getColor() {
        return color;
    }

    /**
     * Does not notify the listener, because the slider updates made by syncSliders are not user
     * changes.
     */
    public void setColor(int color) {
        this.color = color;
        Color.colorToHSV(color, hsv);

        syncSliders();
    }

    public void setListener(OnColorChangedListener listener) {
        this.listener = listener;
    }
}
