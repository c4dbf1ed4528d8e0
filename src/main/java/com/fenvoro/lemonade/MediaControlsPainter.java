/*
 * Hands out decoded player control icons and a drawn gesture tutorial image through private
 * accessor methods. All instances share one static ControlBitmaps set. The constructor decodes
 * that set when the reference count goes from zero to one, and finalize clears it when the count
 * returns to zero, both under the class lock. The tutorial bitmap belongs to each instance and is
 * redrawn only when a different size is requested.
 */
package com.fenvoro.lemonade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.fenvoro.puffinCloudPhone.R;

public class MediaControlsPainter {

  /**
   * Number of constructed instances not yet finalized; bitmaps is set only while this is above
   * zero.
   */
  public static int refCount = 0;
  public static ControlBitmaps bitmaps;

  public final class ControlBitmaps {
    public final Bitmap playBitmap;
    public final Bitmap pauseBitmap;
    public final Bitmap muteOnBitmap;
    public final Bitmap muteOffBitmap;
    public final Bitmap fullscreenBitmap;
    public final Bitmap exitBitmap;

    /**
     * Decodes all six icons from resources at once; a drawable that cannot be decoded leaves its
     * field null.
     */
    public ControlBitmaps(Context context) {
      Resources r = context.getResources();
      playBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_player_play);
      pauseBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_player_pause);
      muteOnBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_player_mute_on);
      muteOffBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_player_mute_off);
      fullscreenBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_player_fullscreen);
      exitBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_player_exit);
    }
  }

  public Bitmap gestureTutorialBitmap;

  public final Context context;

  public MediaControlsPainter() {
    context = LemonUtilities.context;
    // Post-increment: only the instance that finds the count at zero decodes the icons, and later
    // instances reuse them.
    synchronized (MediaControlsPainter.class) {
      if (refCount++ == 0)
        bitmaps = new ControlBitmaps(context);
    }
  }

  @Override
  public final void finalize() throws Throwable {
    synchronized (MediaControlsPainter.class) {
      // Pre-decrement: the instance that brings the count back to zero drops the shared set.
      if (--refCount == 0)
        bitmaps = null;
    }
    super.finalize();
  }

  private static MediaControlsPainter createNativeCallback() {
    return new MediaControlsPainter();
  }

  private Bitmap getPlayBitmapNativeCallback() {
    return bitmaps.playBitmap;
  }

  private Bitmap getPauseBitmapNativeCallback() {
    return bitmaps.pauseBitmap;
  }

  private Bitmap getMuteOnBitmapNativeCallback() {
    return bitmaps.muteOnBitmap;
  }

  private Bitmap getMuteOffBitmapNativeCallback() {
    return bitmaps.muteOffBitmap;
  }

  private Bitmap getFullscreenBitmapNativeCallback() {
    return bitmaps.fullscreenBitmap;
  }

  private Bitmap getExitFullscreenBitmapNativeCallback() {
    return bitmaps.exitBitmap;
  }

  /**
   * Reuses the cached image while the requested size matches; otherwise draws the seek tutorial
   * image centred, with its caption centred horizontally and its baseline 40 pixels below the
   * image's top. For 400 by 300 and a 100 by 80 image, the image lands at (150, 110) and the text
   * baseline at (200, 150).
   */
  private Bitmap getGestureTutorialBitmapNativeCallback(int width, int height) {
    if (gestureTutorialBitmap == null ||
        gestureTutorialBitmap.getWidth() != width ||
        gestureTutorialBitmap.getHeight() != height) {
      Resources r = context.getResources();
      gestureTutorialBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(gestureTutorialBitmap);
      Bitmap bitmap = BitmapFactory.decodeResource(r, R.drawable.player_tutorial_seek);
      int y = (height - bitmap.getHeight()) / 2;
      canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2, y, null);

      Paint paint = new Paint();
      paint.setColor(android.graphics.Color.WHITE);
      paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
      // The size is 16 scaled pixels, so at a scaledDensity of 2.0 the text size is 32 pixels.
      paint.setTextSize(16 * r.getDisplayMetrics().scaledDensity);
      paint.setTextAlign(Paint.Align.CENTER);

      canvas.drawText(context.getResources().getString(R.string.gesture_tutorial_seek), width / 2,
          y + 40, paint);
    }

    return gestureTutorialBitmap;
  }
}
