/*
 * Client-side binder proxy for a remote sign-in button creator. newSignInButton writes the
 * interface token, the caller's binder and the config into a request parcel, sends it as
 * transaction 2, and rethrows any exception the remote side reported. The returned binder becomes
 * a same-process WrappedObject when one is found, a new WrappedObjectProxy otherwise, or null when
 * no binder came back.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.zax;

public final class SignInButtonCreatorProxy extends ServiceProxyBase {
    public SignInButtonCreatorProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.ISignInButtonCreator", 0);
    }

    public final WrappedObject newSignInButton(RemoteObject remoteObject, zax signInConfig) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        int marker = ParcelUtils.MARKER;
        data.writeStrongBinder(remoteObject);
        // Presence flag 1 comes before the config's fields and marks a non-null parcelable.
        data.writeInt(1);
        signInConfig.writeToParcel(data, 0);
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(2, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        IBinder strongBinder = reply.readStrongBinder();
        int stubMarker = WrappedObject.Stub.STUB_MARKER;
        WrappedObject wrapper;
        if (strongBinder == null) {
            wrapper = null;
        } else {
            IInterface localInterface = strongBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (localInterface instanceof WrappedObject) {
                wrapper = (WrappedObject) localInterface;
            } else {
                wrapper = new WrappedObjectProxy(strongBinder);
            }
        }
        // Recycled only after the binder has been read from it.
        reply.recycle();
        return wrapper;
    }
}
