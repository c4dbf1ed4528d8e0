// Stand-in for Chromium's ActivityWindowAndroid: a WindowAndroid built on an activity's context.
package org.chromium.ui.base;

import android.content.Context;

public class ActivityWindowAndroid extends WindowAndroid {
    public ActivityWindowAndroid(Context context) {
        super(context);
    }
}
