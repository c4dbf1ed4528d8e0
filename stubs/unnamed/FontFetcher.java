// Stand-in for androidx.core's font request: the callback that gets the retrieved typeface.
package unnamed;

public final class FontFetcher {
    public static class Request extends TaskBase {
        public final FontCompat.TypefaceCallback callback;

        public Request(FontCompat.TypefaceCallback callback) {
            this.callback = callback;
        }
    }
}
