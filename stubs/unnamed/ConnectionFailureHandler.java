// Stand-in for the Play services sign-in listener that hears a failed connection.
package unnamed;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionFailureHandler extends ConnectionListener {
    void notifyFailed(ConnectionResult result);
}
