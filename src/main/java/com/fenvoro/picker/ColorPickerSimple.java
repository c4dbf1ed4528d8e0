/*
 * The constructors set no adapter, so nothing shows until init is called.
 */
package com.fenvoro.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import unnamed.ColorSwatch;
import unnamed.OnColorChangedListener;

/**
 * The swatch grid of the colour chooser: a list of ColorSwatchAdapter rows. A tapped swatch's
 * colour goes to colorListener.
 */
public class ColorPickerSimple extends ListView implements ColorSwatchAdapter.ColorSwatchListener {
    public OnColorChangedListener colorListener;

    public ColorPickerSimple(Context context) {
        super(context);
    }

    public ColorPickerSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(ColorSwatch[] swatches, OnColorChangedListener listener) {
        colorListener = listener;
        ColorSwatchAdapter adapter = new ColorSwatchAdapter(getContext(), swatches);
        // The picker itself listens to the adapter, and colorListener is stored first so it is in
        // place before any swatch can be tapped.
        adapter.listener = this;
        setAdapter(adapter);
    }
}
