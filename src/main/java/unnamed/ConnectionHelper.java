/*
 * Connects the callbacks of a connection API to a client and a listener: when connected it hands
 * itself to client.connect, when suspended it disconnects the client, and when connection fails it
 * passes the ConnectionResult to the listener, which must be a ConnectionFailureHandler. The
 * constructor sets neither client nor listener, so both must be assigned before any callback
 * arrives.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;

import java.util.Set;

public final class ConnectionHelper extends ConnectionBase implements ApiClient.ConnectionCallbacks, ApiClient.OnConnectionFailedListener {
    public static final Logger DEFAULT_LOGGER = Loggers.DEFAULT;
    public ConnectionClient client;
    public final Logger logger;
    public ConnectionListener listener;
    public final ConnectionOptions options;

    public final Set scopes;

    public final Context context;

    public final Handler handler;

    public ConnectionHelper(Context context, MainHandler handler, ConnectionOptions options) {
        this.context = context;
        this.handler = handler;
        this.options = options;
        // The scopes set is taken from the options at construction, not read from them later.
        this.scopes = options.scopes;
        this.logger = DEFAULT_LOGGER;
    }

    @Override
    public final void onConnected() {
        this.client.connect(this);
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        ((ConnectionFailureHandler) this.listener).notifyFailed(result);
    }

    @Override
    public final void onConnectionSuspended(int i) {
        this.client.disconnect();
    }
}
