// Stand-in for Play services' sign-in client: connect() starts sign-in, disconnect() drops it.
// Play services are not available here, so it never connects.
package unnamed;

import com.google.android.gms.common.ConnectionResult;

public class ConnectionClient {
    public void connect(ConnectionHelper helper) {
        // No Play services: the attempt fails at once.
        helper.onConnectionFailed(new ConnectionResult());
    }

    public void disconnect() {
        // Nothing is ever connected.
    }
}
