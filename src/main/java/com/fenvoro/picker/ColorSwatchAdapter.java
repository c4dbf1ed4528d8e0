/*
 * Adapts a flat array of color swatches to a list whose rows each hold four equal-width swatch
 * buttons. getCount rounds the swatch count up to whole rows. getView builds or reuses a row and
 * binds swatches position*4 through position*4+3 to its children, hiding slots past the end of the
 * array. Each visible button carries its swatch as its tag, and onClick reads that tag and
 * forwards the swatch color to the listener's color callback.
 */
package com.fenvoro.picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.fenvoro.puffinCloudPhone.R;

import unnamed.ColorSwatch;

public final class ColorSwatchAdapter extends BaseAdapter implements View.OnClickListener {
    public final ColorSwatch[] swatches;
    public final Context context;
    /**
     * When null, clicks are ignored. It must be a ColorPickerSimple, because onClick casts it to
     * that class to reach its colorListener.
     */
    public ColorSwatchListener listener;

    public ColorSwatchAdapter(Context context, ColorSwatch[] swatches) {
        this.context = context;
        this.swatches = swatches;
    }

    @Override
    public int getCount() {
        // Ceiling division into rows of four, so 9 swatches give (9+3)/4 = 3 rows, 8 give 2 rows
        // and 0 give 0 rows.
        return (swatches.length + 4 - 1) / 4;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not backed by single item objects, so no item is returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout v;
        // A reused row is assumed to be one built by this method, with exactly four child buttons.
        if (convertView != null && convertView instanceof LinearLayout) {
            v = (LinearLayout) convertView;
        } else {
            v = new LinearLayout(context);
            // The row sits directly in the list, so it needs AbsListView layout parameters.
            v.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            v.setOrientation(LinearLayout.HORIZONTAL);
            v.setBackgroundColor(Color.WHITE);
            int height = context.getResources().getDimensionPixelOffset(R.dimen.color_button_height);

            for (int i = 0; i < 4; i++) {
                View buttonView = new View(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        0, height, 1);
                // Every button overlaps its left neighbor, or the row start, by one pixel, and the
                // last one also extends one pixel past the row end.
                lp.setMarginStart(-1);
                if (i == 3) {
                    lp.setMarginEnd(-1);
                }
                buttonView.setLayoutParams(lp);
                // The binding step below requires this background to be a LayerDrawable containing
                // a GradientDrawable layer with id color_button_swatch.
                buttonView.setBackgroundResource(R.drawable.color_button_background);
                v.addView(buttonView);
            }
        }

        // Binding runs for both new and reused rows, so each slot is reset from the current swatch
        // array.
        for (int i = 0; i < 4; i++) {
            int index = position * 4 + i;
            View buttonView = v.getChildAt(i);

            // Slots past the end are made INVISIBLE rather than GONE, so the visible buttons keep
            // their quarter width. For example, with 9 swatches, row 2 shows index 8 and hides
            // indexes 9–11; their cleared tag also makes onClick ignore them.
            if (index >= swatches.length) {
                buttonView.setTag(null);
                buttonView.setContentDescription(null);
                buttonView.setVisibility(View.INVISIBLE);
            } else {
                buttonView.setTag(swatches[index]);
                buttonView.setVisibility(View.VISIBLE);
                ColorSwatch swatch = swatches[index];

                ((GradientDrawable) ((LayerDrawable) buttonView.getBackground())
                        .findDrawableByLayerId(R.id.color_button_swatch)).setColor(swatch.color);

                // Set content description
                String contentDescription;
                // Falls back to the RGB hex without alpha when there is no label, so 0xFF3366CC
                // becomes "#3366CC".
                if (!TextUtils.isEmpty(swatch.label)) {
                    contentDescription = swatch.label;
                } else {
                    contentDescription = String.format("#%06X", 0xFFFFFF & swatch.color);
                }
                buttonView.setContentDescription(contentDescription);
                buttonView.setOnClickListener(this);
            }
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        ColorSwatchListener listener = this.listener;
        if (listener == null) {
            return;
        }
        // A null tag marks an empty slot.
        ColorSwatch swatch = (ColorSwatch) v.getTag();
        if (swatch == null) {
            return;
        }
        ((ColorPickerSimple) listener).colorListener.onColorChanged(swatch.color);
    }

    /**
     * Marker type with no methods; callers are reached through the ColorPickerSimple cast in
     * onClick.
     */
    public interface ColorSwatchListener {}
}
