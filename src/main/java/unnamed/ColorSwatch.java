/*
 * Immutable pair of a colour int and a label that may be null.
 */
package unnamed;

/**
 * One suggested colour of the colour chooser, with an optional label read out as its description.
 */
public final class ColorSwatch {
    public final int color;
    public final String label;

    public ColorSwatch(int color, String label) {
        this.color = color;
        this.label = label;
    }
}
