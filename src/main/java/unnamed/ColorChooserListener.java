/*
 * Callback through which the colour chooser reports a colour, possibly several times in one
 * dialog.
 */
package unnamed;

/**
 * Told the colour the colour chooser settled on: the one set, or the starting one on cancel.
 */
public interface ColorChooserListener {
    void onColorSelected(int color);
}
