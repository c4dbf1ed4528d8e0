/*
 * An immutable pair of a tab and a bitmap; TabMapper reads only the bitmap to build the thumbnail.
 */
package unnamed;

import android.graphics.Bitmap;

import com.fenvoro.tab.Tab;

/**
 * The screenshot the engine took of a tab's page, with the tab it belongs to.
 */
public final class ScreenshotSource {
    public final Tab tab;
    public final Bitmap bitmap;

    public ScreenshotSource(Tab tab, Bitmap bitmap) {
        this.tab = tab;
        this.bitmap = bitmap;
    }
}
