/*
 * A single-method callback that receives the chosen colour value.
 */
package unnamed;

/**
 * Told the colour the user picked, as a packed ARGB int.
 */
public interface OnColorChangedListener {
    void onColorChanged(int color);
}
