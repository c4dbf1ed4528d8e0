// Stand-in for Play services' GoogleApiClient callback interfaces (Play services are not available here).
package unnamed;

import com.google.android.gms.common.ConnectionResult;

public abstract class ApiClient {
    public interface ConnectionCallbacks extends unnamed.ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener extends ConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
