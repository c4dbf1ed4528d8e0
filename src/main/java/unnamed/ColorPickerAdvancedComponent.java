/*
 * Binds one slider row found inside rootView. It sets the row's label, gives the gradient view a
 * left-to-right GradientDrawable, and wires and sizes the seek bar. The drawable starts with no
 * colours until setGradientColors fills them in.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvoro.puffinCloudPhone.R;

/**
 * One slider of the advanced colour picker (R.layout.color_picker_advanced_component): a label,
 * a bar showing the colours the slider runs through, and the seek bar itself.
 */
public final class ColorPickerAdvancedComponent {
    public final View gradientView;
    public final SeekBar seekBar;
    public final GradientDrawable gradientDrawable;

    public ColorPickerAdvancedComponent(View rootView, int textResId, int maxValue, SeekBar.OnSeekBarChangeListener listener) {
        ((TextView) rootView.findViewById(R.id.color_picker_label)).setText(textResId);
        gradientView = rootView.findViewById(R.id.color_picker_gradient);
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, null);
        gradientView.setBackground(gradientDrawable);
        seekBar = (SeekBar) rootView.findViewById(R.id.color_picker_seek_bar);
        seekBar.setOnSeekBarChangeListener(listener);
        // The seek bar then runs from 0 to maxValue.
        seekBar.setMax(maxValue);
    }

    /**
     * The colours run left to right across the bar, and invalidate makes the view redraw with
     * them.
     */
    public final void setGradientColors(int[] colors) {
        gradientDrawable.setColors(colors);
        gradientView.invalidate();
    }
}
