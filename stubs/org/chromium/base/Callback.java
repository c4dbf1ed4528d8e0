// Stand-in for Chromium's Callback: a one-argument result callback; bind() turns a value into a Runnable.
package org.chromium.base;

public interface Callback<T> {
    void onResult(T result);

    default Runnable bind(T result) {
        return () -> onResult(result);
    }
}
