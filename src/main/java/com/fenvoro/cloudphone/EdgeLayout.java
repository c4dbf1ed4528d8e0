/*
 * Places each child against one edge of this layout by its gravity. The margin toward that edge is
 * read as a distance, and the other margin as an offset along the edge in 1/10000 of the free
 * space, the form ControlButton writes.
 */
package com.fenvoro.cloudphone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class EdgeLayout extends FrameLayout {
    public EdgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int margin, childLeft, childTop;
        for (int i = 0, childCount = getChildCount(); i < childCount; ++i) {
            View child = getChildAt(i);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            margin = 0;
            // A top or bottom gravity overrides the side margin, so margin ends up as the gap kept
            // from the docked edge.
            if ((lp.gravity & Gravity.LEFT) == Gravity.LEFT) margin = lp.leftMargin;
            else if ((lp.gravity & Gravity.RIGHT) == Gravity.RIGHT) margin = lp.rightMargin;
            if ((lp.gravity & Gravity.TOP) == Gravity.TOP) margin = lp.topMargin;
            else if ((lp.gravity & Gravity.BOTTOM) == Gravity.BOTTOM) margin = lp.bottomMargin;
            // Along the docked edge, the other margin is an offset in 1/10000 of the free space.
            childLeft = (lp.gravity & Gravity.LEFT) == Gravity.LEFT ? lp.leftMargin :
                    (lp.gravity & Gravity.RIGHT) == Gravity.RIGHT ? getWidth() - lp.rightMargin -
                            lp.width : margin + (getWidth() - margin * 2 - lp.width) *
                            lp.leftMargin / 10000;
            childTop = (lp.gravity & Gravity.TOP) == Gravity.TOP ? lp.topMargin :
                    (lp.gravity & Gravity.BOTTOM) == Gravity.BOTTOM ? getHeight() -
                            lp.bottomMargin - lp.height : margin +
                            (getHeight() - margin * 2 - lp.height) * lp.topMargin / 10000;
            // lp.width and lp.height are used directly as pixel sizes. For example, width 1080,
            // margin 10, child 100 and leftMargin 5000 give childLeft 10 + 960 × 5000 / 10000 =
            // 490. With no edge bits, both axes use the offset form with zero margin.
            child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
        }
    }
}
