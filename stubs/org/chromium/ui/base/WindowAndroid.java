// Stand-in for Chromium's WindowAndroid: the window the native views draw into, held with its context.
package org.chromium.ui.base;

import android.content.Context;

public class WindowAndroid {
    protected final Context mContext;

    public WindowAndroid(Context context) {
        mContext = context;
    }
}
