/*
 * Checks names in a fixed order with the platform's default verifier. A set hostname decides on
 * its own; otherwise the connected host is tried first, then each added name in list order, and
 * the first match accepts the session.
 */
package unnamed;

import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Host-name check for URLFetcher's private CA: the server's certificate is accepted when it
 * matches the name the engine set (hostname), else the connected host or one of the added
 * hostnames.
 */
public final class CustomHostnameVerifier implements HostnameVerifier {
    public final ArrayList<String> hostnames = new ArrayList<>();
    public String hostname;

    @Override
    public final boolean verify(String host, SSLSession session) {
        HostnameVerifier standard = HttpsURLConnection.getDefaultHostnameVerifier();
        if (hostname != null) {
            return standard.verify(hostname, session);
        }
        if (standard.verify(host, session)) {
            return true;
        }
        for (String name : hostnames) {
            if (standard.verify(name, session)) {
                return true;
            }
        }
        // No match, or an empty list after the host has failed, rejects the session.
        return false;
    }
}
