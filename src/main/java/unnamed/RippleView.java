/*
 * Draws a white stroked circle centred in the view. setProgress stores the value and invalidates,
 * and onDraw turns it into radius and alpha. The ring's size comes from the constructor's width
 * and height; the view's own bounds fix only the centre.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.puffinCloudPhone.R;

/**
 * The ring shown around the mouse cursor during a long press: a circle of the given size that
 * RippleAnimation grows and fades (progress 0 to 1).
 */
public final class RippleView extends View {
    public final int rippleWidth;
    public final int rippleHeight;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float progress;

    public RippleView(Context context, int width, int height) {
        super(context);
        this.rippleWidth = width;
        this.rippleHeight = height;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(LemonUtilities.getDimensionPixelSize(R.dimen.mouse_animation_stroke_size));
        paint.setColor(Color.WHITE);
    }

    public final void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Alpha falls as progress rises: 0 gives 255, 0.5 gives 127 after the int cast, and 1
        // gives 0.
        paint.setAlpha((int) (255 * (1f - progress)));
        // The radius is half the smaller side times progress, e.g. 80 by 60 at progress 0.5 gives
        // 15.
        float radius = Math.min(rippleWidth, rippleHeight) / 2f * progress;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
