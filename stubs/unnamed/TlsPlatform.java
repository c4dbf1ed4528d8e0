// Stand-in for OkHttp's Platform TLS hooks: plain JSSE behaviour that a platform such as Conscrypt overrides.
package unnamed;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Protocol;

public class TlsPlatform {
    public void configureSocketFactory(SSLSocketFactory socketFactory) {
    }

    public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<Protocol> protocols) {
    }

    public SSLContext newSslContext() {
        try {
            return SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("No TLS provider", e);
        }
    }

    public String getSelectedProtocol(SSLSocket sslSocket) {
        return null;
    }

    // ALPN names of the protocols, in order; HTTP/1.0 has no ALPN name and is left out.
    public static List<String> alpnProtocolNames(List<Protocol> protocols) {
        List<String> names = new ArrayList<>();
        for (Protocol protocol : protocols) {
            if (protocol != Protocol.HTTP_1_0) {
                names.add(protocol.toString());
            }
        }
        return names;
    }
}
