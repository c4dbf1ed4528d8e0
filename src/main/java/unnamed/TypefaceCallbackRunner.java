/*
 * Delivers a fetched Typeface to a request's callback when run, casting the stored TaskBase to
 * FontFetcher.Request.
 */
package unnamed;

import android.graphics.Typeface;

public final class TypefaceCallbackRunner implements Runnable {

    public final TaskBase request;

    public final Typeface typeface;

    public TypefaceCallbackRunner(TaskBase request, Typeface typeface) {
        this.request = request;
        this.typeface = typeface;
    }

    @Override
    public final void run() {
        FontCompat.TypefaceCallback callback = ((FontFetcher.Request) request).callback;
        // A request with no callback skips delivery.
        if (callback != null) {
            callback.onTypefaceRetrieved(this.typeface);
        }
    }
}
