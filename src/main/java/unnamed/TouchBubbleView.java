/*
 * Draws a fixed-radius anti-aliased circle at the centre of whatever bounds layout gives the view,
 * and records its parent view when it is attached to a window.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.fenvoro.lemonade.LemonUtilities;

/**
 * The translucent circle shown under a long press. parentView is the view it was added to.
 */
public final class TouchBubbleView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int radius;
    public View parentView;

    public TouchBubbleView(Context context) {
        super(context);
        // The radius is computed once by passing 24 to dipToPixels and truncating to int, so it
        // never follows the view's size; a view narrower than twice the radius clips the circle.
        radius = (int) LemonUtilities.dipToPixels(24);
        // Grey at half alpha.
        paint.setColor(0x80808080);
    }

    public int getRadius() {
        return radius;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cast assumes the parent is a View; parentView is filled only here, so read it after
        // the view has joined a window.
        parentView = (View) getParent();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
