// Stand-in for Play services' IObjectWrapper: an object passed across a binder.
package unnamed;

import android.os.IInterface;

public interface WrappedObject extends IInterface {
    final class Stub {
        // Read by callers only to make sure this class is initialized.
        public static int STUB_MARKER;
    }
}
