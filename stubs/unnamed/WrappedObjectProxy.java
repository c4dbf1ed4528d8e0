// Stand-in for Play services' IObjectWrapper proxy over a remote binder.
package unnamed;

import android.os.IBinder;

public final class WrappedObjectProxy implements WrappedObject {
    public final IBinder remote;

    public WrappedObjectProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
