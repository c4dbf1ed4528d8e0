// Stand-in for Chromium's DisplayAndroid: the display of a context, with its dip scale.
package org.chromium.ui.display;

import android.content.Context;

public class DisplayAndroid {
    private final float mDipScale;

    private DisplayAndroid(Context context) {
        mDipScale = context.getResources().getDisplayMetrics().density;
    }

    /**
     * A new object on every call, unlike Chromium, which returns its shared primary display.
     */
    public static DisplayAndroid getNonMultiDisplay(Context context) {
        return new DisplayAndroid(context);
    }

    public float getDipScale() {
        return mDipScale;
    }
}
