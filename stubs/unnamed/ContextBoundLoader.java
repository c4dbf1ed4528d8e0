// Stand-in for androidx's Loader base as Play services' sign-out task uses it: a loader bound to a context.
package unnamed;

import android.content.Context;
import android.content.Loader;

public class ContextBoundLoader extends Loader {
    public ContextBoundLoader(Context context) {
        super(context);
    }
}
