/*
 * Provides a Button that strokes a one-pixel white, non-antialiased rectangle inside its bounds
 * before the normal button drawing runs.
 */
package com.fenvoro.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

public class ColorPickerMoreButton extends Button {
    public Paint paint;

    public ColorPickerMoreButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ColorPickerMoreButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(false);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The 0.5 offsets center the 1-pixel stroke on pixel centers. The left and top edges land
        // on pixel 0, while the right and bottom land one pixel in from the edge; for example,
        // width 100 puts the right line on column 98.
        canvas.drawRect(0.5f, 0.5f, getWidth() - 1.5f, getHeight() - 1.5f, paint);

        // Called after the rectangle, so the button's own content is drawn over the outline.
        super.onDraw(canvas);
    }
}
