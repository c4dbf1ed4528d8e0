// Stand-in for Play services' AIDL proxy base: the remote binder and the interface descriptor.
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public class ServiceProxyBase implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public ServiceProxyBase(IBinder remote, String descriptor, int mode) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
