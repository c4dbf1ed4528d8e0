// Stand-in for Chromium's AsyncTask: doInBackground on a worker thread, onPostExecute on the main looper.
package org.chromium.base.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AsyncTask {
    private static final Executor THREAD_POOL = Executors.newCachedThreadPool();

    private volatile boolean mCancelled;

    public abstract Object doInBackground();

    public void onPostExecute(Object result) {
    }

    public void onCancelled(Object result) {
    }

    /**
     * Only sets the flag and always returns true; the worker is never interrupted, unlike
     * Chromium, where cancel(true) interrupts the running task.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        return true;
    }

    public final boolean isCancelled() {
        return mCancelled;
    }

    private AsyncTask executeOnExecutor(Executor executor) {
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Object result = doInBackground();
            handler.post(() -> {
                if (mCancelled) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
            });
        });
        return this;
    }

    public final AsyncTask execute() {
        return executeOnExecutor(THREAD_POOL);
    }
}
