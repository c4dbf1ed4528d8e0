/*
 * Consumer at the end of a screenshot chain: accept makes the screenshots folder in the cache
 * directory if needed and writes the bitmap there as a PNG named after id.
 */
package unnamed;

import android.graphics.Bitmap;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.tab.Tab;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a tab's thumbnail as screenshots/<id>.png in the cache directory, where id is the
 * screenshot request it answers.
 */
public final class ScreenshotSaver implements Observable2.Consumer<Bitmap> {
    public final Tab tab;
    public final int id;

    public ScreenshotSaver(Tab tab, int id) {
        this.tab = tab;
        this.id = id;
    }

    @Override
    public void accept(Bitmap thumbnail) {
        File dir = new File(LemonUtilities.context.getCacheDir(), "screenshots");
        dir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, id + ".png"));
            // PNG is lossless, so the quality of 100 is ignored; a later save with the same id
            // overwrites the file.
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // If mkdirs failed, opening the stream throws here. The error is only printed, and the
            // stream is closed in finally either way.
            e.printStackTrace();
        } finally {
            LemonUtilities.closeQuietly(out);
        }
    }
}
