// Stand-in for Chromium's Promise: settles once, by fulfill or reject; callbacks given to then()
// run when it settles, or at once when it already has.
package org.chromium.base;

import java.util.ArrayList;

public class Promise<T> {
    private static final int PENDING = 0, FULFILLED = 1, REJECTED = 2;

    private int state = PENDING;
    private T result;
    private Exception rejectReason;
    private final ArrayList<Callback<T>> fulfillCallbacks = new ArrayList<>();
    private final ArrayList<Callback<Exception>> rejectCallbacks = new ArrayList<>();

    public void then(Callback<T> onFulfill, Callback<Exception> onReject) {
        if (state == FULFILLED) {
            // Runs at once on the caller's thread; Chromium's Promise posts the callback to its
            // looper instead, as it also does when it settles.
            onFulfill.onResult(result);
        } else if (state == REJECTED) {
            onReject.onResult(rejectReason);
        } else {
            fulfillCallbacks.add(onFulfill);
            rejectCallbacks.add(onReject);
        }
    }

    public void fulfill(T value) {
        if (state != PENDING) {
            throw new IllegalStateException("Promise already settled");
        }
        state = FULFILLED;
        result = value;
        for (Callback<T> callback : fulfillCallbacks) {
            callback.onResult(value);
        }
        fulfillCallbacks.clear();
        rejectCallbacks.clear();
    }

    public void reject(Exception reason) {
        if (state != PENDING) {
            throw new IllegalStateException("Promise already settled");
        }
        state = REJECTED;
        rejectReason = reason;
        for (Callback<Exception> callback : rejectCallbacks) {
            callback.onResult(reason);
        }
        fulfillCallbacks.clear();
        rejectCallbacks.clear();
    }
}
