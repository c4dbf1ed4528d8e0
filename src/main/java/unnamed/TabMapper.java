/*
 * Scales the source bitmap with filtering turned on (the true flag).
 */
package unnamed;

import android.graphics.Bitmap;

import com.fenvoro.tab.Tab;

/**
 * Runs on the io thread: turns the tab's screenshot into its thumbnail, half the page's size.
 */
public final class TabMapper implements ObservableMap.Mapper<ScreenshotSource, Bitmap> {
    public final Tab tab;

    public TabMapper(Tab tab) {
        this.tab = tab;
    }

    @Override
    public Bitmap apply(ScreenshotSource source) {
        Bitmap bitmap = source.bitmap;
        // Integer halving floors, and max(1, ...) keeps tiny inputs valid, e.g. 1081 by 1 gives
        // 540 by 1 instead of a zero height, which createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2),
                Math.max(1, bitmap.getHeight() / 2), true);
    }
}
