/*
 * Reads comma-separated extras from a system property and launches through AppStart. It then
 * prints the decor view's description, draws that view into an ARGB bitmap and saves the bitmap as
 * a PNG.
 */
package com.fenvoro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches the app under Robolectric, prints the screen and writes
 * target/screenshot.png. Extras come from -Dextras="key=value,key=value". Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String extras = System.getProperty("extras", "");
        // Splitting an empty string on commas yields one empty element, so an empty property is
        // mapped to no extras instead.
        Activity activity = AppStart.launch(extras.isEmpty() ? new String[0] : extras.split(",")).get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getName() + ":");
        System.out.print(AppStart.describe(root));
        // A decor view that has not been laid out reports zero size, and createBitmap rejects zero
        // dimensions, so 480x800 is used in that case.
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
