/*
 * Supplies text selection handle bitmaps to native code. Each getter passes loadHandleBitmap a
 * pair made of a platform theme attribute and a bundled drawable, resolved against
 * LemonUtilities.context, which must be set before native code asks. The loader first decodes the
 * resource directly, then draws the theme's drawable, and last draws the bundled one.
 */
package com.fenvoro.lemonade;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.fenvoro.puffinCloudPhone.R;

import org.chromium.base.annotations.CalledByNative;

public class UIResources {
    /**
     * Index 0 is the theme attribute to resolve, and index 1 is the bundled drawable used when
     * that fails.
     */
    public static final int[] LEFT_HANDLE_ATTRS = {
            android.R.attr.textSelectHandleLeft,
            R.drawable.text_select_handle_left};

    public static final int[] CENTER_HANDLE_ATTRS = {
            android.R.attr.textSelectHandle,
            R.drawable.text_select_handle_middle};

    public static final int[] RIGHT_HANDLE_ATTRS = {
            android.R.attr.textSelectHandleRight,
            R.drawable.text_select_handle_right};

    @CalledByNative
    public static Bitmap getCenterHandleBitmap() {
        return loadHandleBitmap(LemonUtilities.context, CENTER_HANDLE_ATTRS);
    }

    @CalledByNative
    public static Bitmap getLeftHandleBitmap() {
        return loadHandleBitmap(LemonUtilities.context, LEFT_HANDLE_ATTRS);
    }

    @CalledByNative
    public static Bitmap getRightHandleBitmap() {
        return loadHandleBitmap(LemonUtilities.context, RIGHT_HANDLE_ATTRS);
    }

    /**
     * Loads a text selection handle bitmap from the theme attribute in systemAttrs[0],
     * falling back to the drawable in systemAttrs[1].
     */
    public static Bitmap loadHandleBitmap(final Context context, final int[] systemAttrs) {
        // Resolve the drawable referenced by the theme attribute
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(systemAttrs);
        // Gives 0 when the theme does not set the attribute.
        int drawableResId = styledAttributes.getResourceId(styledAttributes.getIndex(0), 0);

        // Try to load the drawable from the resources the attribute came from.
        final Resources systemResources = styledAttributes.getResources();
        // The array is recycled before decoding, so the drawing path below has to obtain the
        // attributes again.
        styledAttributes.recycle();

        final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        Bitmap bmp = null;
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        // Requests a full pixel decode in ARGB_8888, the same config the drawing fallback uses.
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = bitmapConfig;

        bmp = BitmapFactory.decodeResource(systemResources, drawableResId, opts);
        // The second decode runs only when the attribute resolved through a different Resources
        // object, since retrying the same one would give the same result.
        if (bmp == null && systemResources != context.getResources()) {
            // Try to load the drawable from the user resources.
            bmp = BitmapFactory.decodeResource(context.getResources(), drawableResId, opts);
        }

        if (bmp == null) {
            // Draw the drawable attached to the theme onto a new bitmap.
            Drawable drawable;
            styledAttributes = context.getTheme().obtainStyledAttributes(systemAttrs);
            // If the attribute yields no drawable, its resource id is looked up in the app
            // resources instead, and a missing id leaves null.
            drawable = styledAttributes.getDrawable(0);
            if (drawable == null) {
                try {
                    drawable = context.getResources().getDrawable(
                            styledAttributes.getResourceId(0, 0));
                } catch (Resources.NotFoundException e) {
                    drawable = null;
                }
            }
            styledAttributes.recycle();

            // Fall back to the bundled drawable.
            if (drawable == null) drawable = context.getResources().getDrawable(
                    systemAttrs[1]);
            // The bitmap takes the drawable's intrinsic size, and the drawable is drawn to fill
            // it.
            final int width = drawable.getIntrinsicWidth();
            final int height = drawable.getIntrinsicHeight();
            bmp = Bitmap.createBitmap(width, height, bitmapConfig);
            final Canvas canvas = new Canvas(bmp);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }

        return bmp;
    }
}
