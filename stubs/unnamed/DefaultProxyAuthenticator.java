// Stand-in for OkHttp's default proxy authenticator: answers a proxy challenge through java.net.Authenticator (the served okhttp3.Authenticator.JAVA_NET_AUTHENTICATOR).
package unnamed;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public final class DefaultProxyAuthenticator implements Authenticator {
    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        return Authenticator.JAVA_NET_AUTHENTICATOR.authenticate(route, response);
    }
}
