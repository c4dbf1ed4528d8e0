/*
 * Binder proxy for the sign-in service, passing its interface descriptor and 0 to
 * ServiceProxyBase.
 */
package unnamed;

import android.os.IBinder;

public final class SignInServiceProxy extends ServiceProxyBase {

    public SignInServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.signin.internal.ISignInService", 0);
    }
}
