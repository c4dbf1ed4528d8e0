package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A Binder that serves as its own IInterface. transactMode 0 routes calls to handleTransact; any
 * other mode routes them to handleTransactDefault.
 */
public class InterfaceBinder extends Binder implements IInterface {

    public final int transactMode;

    public InterfaceBinder(String str, int mode) {
        this.transactMode = mode;
        attachInterface(this, str);
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        switch (this.transactMode) {
            case 0:
                // Codes above 16777215 (0x00FFFFFF, LAST_CALL_TRANSACTION) go to Binder first for
                // system transactions. User codes must carry this interface's descriptor.
                if (i > 16777215) {
                    if (super.onTransact(i, parcel, parcel2, i2)) {
                        return true;
                    }
                } else {
                    parcel.enforceInterface(getInterfaceDescriptor());
                }
                return handleTransact(i, parcel, parcel2);
            default:
                if (i > 16777215) {
                    if (super.onTransact(i, parcel, parcel2, i2)) {
                        return true;
                    }
                } else {
                    parcel.enforceInterface(getInterfaceDescriptor());
                }
                return handleTransactDefault(i, parcel, parcel2);
        }
    }

    public boolean handleTransactDefault(int i, Parcel parcel, Parcel parcel2) {
        return false;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    /**
     * Subclasses built with mode 0 must override this; the base version throws
     * NullPointerException.
     */
    public boolean handleTransact(int i, Parcel parcel, Parcel parcel2) {
        throw null;
    }
}
