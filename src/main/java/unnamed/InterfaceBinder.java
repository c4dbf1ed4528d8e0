/*
 * A Binder that is its own IInterface, attached under the given descriptor. onTransact first
 * passes codes above LAST_CALL_TRANSACTION to Binder's own handling; user codes must carry the
 * matching interface token, since enforceInterface throws SecurityException otherwise. A mode of 0
 * then dispatches to handleTransact and any other mode to handleTransactDefault, which returns
 * false unless a subclass overrides it. handleTransact throws NullPointerException unless
 * overridden, so subclasses built with mode 0 must override it.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceBinder extends Binder implements IInterface {

    public final int transactMode;

    public InterfaceBinder(String descriptor, int mode) {
        this.transactMode = mode;
        // Lets queryLocalInterface with this descriptor return this object to callers in the same
        // process.
        attachInterface(this, descriptor);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (this.transactMode) {
            case 0:
                if (code > IBinder.LAST_CALL_TRANSACTION) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(getInterfaceDescriptor());
                }
                return handleTransact(code, data, reply);
            default:
                if (code > IBinder.LAST_CALL_TRANSACTION) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(getInterfaceDescriptor());
                }
                return handleTransactDefault(code, data, reply);
        }
    }

    public boolean handleTransactDefault(int code, Parcel data, Parcel reply) {
        return false;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    public boolean handleTransact(int code, Parcel data, Parcel reply) {
        throw null;
    }
}
