// Stand-in for Chromium's EventForwarder: created by the engine for a page; hands touch events to
// its native peer.
package org.chromium.ui.base;

import android.view.MotionEvent;

public class EventForwarder {
    private long mNativeEventForwarder;

    private EventForwarder(long nativeEventForwarder) {
        mNativeEventForwarder = nativeEventForwarder;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Nothing here ever zeroes the pointer, unlike Chromium, whose destroy() clears it.
        if (mNativeEventForwarder == 0) {
            return false;
        }
        return nativeOnTouchEvent(mNativeEventForwarder, event);
    }

    private native boolean nativeOnTouchEvent(long nativeEventForwarder, MotionEvent event);
}
