/*
 * Builds a vertical layout in code and keeps two colours: initialColor, fixed at construction, and
 * color, the current choice that every picker updates through setCurrentColor. A swatch tap
 * updates the colour and reports it at once, while slider moves only update it until OK is
 * pressed. Once More is pressed, the swatches and the button stay hidden for the rest of the
 * dialog. A swatch colour that has already been reported is followed by initialColor if the dialog
 * is then cancelled.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.picker.ColorPickerAdvanced;
import com.fenvoro.picker.ColorPickerMoreButton;
import com.fenvoro.picker.ColorPickerSimple;
import com.fenvoro.puffinCloudPhone.R;

/**
 * The colour chooser of {@code <input type=color>}: a preview of the current colour, the list of
 * swatches (a tap sets that colour at once), and a More button that swaps the list for the
 * hue/saturation/value sliders. OK sets the current colour; Cancel and Back give back the colour
 * the chooser started with.
 */
public final class ColorChooserDialog extends AlertDialog implements OnColorChangedListener {
    /**
     * Eight fixed colours, shown in this order, none of them with a label.
     */
    public static final ColorSwatch[] DEFAULT_SWATCHES = {
        new ColorSwatch(Color.RED, null),
        new ColorSwatch(Color.CYAN, null),
        new ColorSwatch(Color.BLUE, null),
        new ColorSwatch(Color.GREEN, null),
        new ColorSwatch(Color.MAGENTA, null),
        new ColorSwatch(Color.YELLOW, null),
        new ColorSwatch(Color.BLACK, null),
        new ColorSwatch(Color.WHITE, null),
    };

    public final ColorChooserListener listener;
    public final int initialColor;
    /**
     * The current colour; it starts equal to initialColor and changes with each swatch tap or
     * slider move.
     */
    public int color;
    public View previewView;
    public final ColorPickerSimple simplePicker;
    public final ColorPickerAdvanced advancedPicker;
    public final ColorPickerMoreButton moreButton;

    public ColorChooserDialog(Activity activity, ColorChooserListener listener, int color) {
        super(activity);
        this.listener = listener;
        this.initialColor = color;
        this.color = color;

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);

        previewView = new View(activity);
        previewView.setBackgroundColor(color);
        // The preview strip takes the full width and is 48 dip tall, converted to pixels for the
        // layout.
        content.addView(previewView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) LemonUtilities.dipToPixels(48)));

        simplePicker = new ColorPickerSimple(activity);
        // The dialog itself is the swatch listener, so a tap lands in onColorChanged below.
        simplePicker.init(DEFAULT_SWATCHES, this);
        content.addView(simplePicker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        advancedPicker = new ColorPickerAdvanced(activity, null);
        advancedPicker.setColor(color);
        // Slider moves go only to setCurrentColor, so the listener hears of them only when OK is
        // pressed.
        advancedPicker.setListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int newColor) {
                setCurrentColor(newColor);
            }
        });
        // The sliders start hidden; only the More button shows them.
        advancedPicker.setVisibility(View.GONE);
        content.addView(advancedPicker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        moreButton = new ColorPickerMoreButton(activity, null);
        moreButton.setText("More");
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simplePicker.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
                // The sliders are synced to the current colour, not the starting one: start at
                // white, tap red, press More, and the sliders open on red.
                advancedPicker.setColor(ColorChooserDialog.this.color);
                advancedPicker.setVisibility(View.VISIBLE);
            }
        });
        content.addView(moreButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setView(content);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.alert_dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ColorChooserDialog.this.listener.onColorSelected(
                                ColorChooserDialog.this.color);
                    }
                });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.alert_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, start at white and tap a red swatch, so the listener gets
                        // red; then press Cancel, and the listener gets white.
                        ColorChooserDialog.this.listener.onColorSelected(initialColor);
                    }
                });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ColorChooserDialog.this.listener.onColorSelected(initialColor);
            }
        });
    }

    public void setCurrentColor(int newColor) {
        color = newColor;
        // previewView is not final, so it is checked before use.
        if (previewView != null) {
            previewView.setBackgroundColor(newColor);
        }
    }

    /** A swatch tap sets its colour at once. */
    @Override
    public void onColorChanged(int newColor) {
        setCurrentColor(newColor);
        // The colour is reported at once, without waiting for OK.
        listener.onColorSelected(newColor);
    }
}
