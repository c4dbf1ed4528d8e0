/*
 * Immutable width and height pair; for width 320 and height 480, toString gives 320x480.
 */
package unnamed;

/**
 * A width and a height, in pixels or dip as the holder says.
 */
public final class ViewSize {
    public final int width;
    public final int height;

    public ViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
