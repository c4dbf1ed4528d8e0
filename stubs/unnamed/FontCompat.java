// Stand-in for androidx.core's ResourcesCompat.FontCallback: hears the typeface a request retrieved.
package unnamed;

import android.graphics.Typeface;

public final class FontCompat {
    public interface TypefaceCallback {
        void onTypefaceRetrieved(Typeface typeface);
    }
}
