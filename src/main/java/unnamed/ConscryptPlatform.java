/*
 * Adapts TLS setup to the Conscrypt provider when it is present and usable; otherwise create
 * returns null so callers can fall back. Sockets and factories that Conscrypt does not own pass
 * through each hook unchanged. newSslContext asks for TLSv1.3 first and falls back to plain TLS,
 * each time with a fresh provider from newProvider.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.List;

import androidx.annotation.Nullable;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Protocol;
import org.conscrypt.Conscrypt;

public final class ConscryptPlatform extends TlsPlatform {

    public static ConscryptPlatform create() {
        try {
            // Checked first so a missing library ends in a ClassNotFoundException, caught below,
            // instead of a linkage error from the Conscrypt call.
            Class.forName("org.conscrypt.Conscrypt");
            if (Conscrypt.isAvailable()) {
                return new ConscryptPlatform();
            }
            return null;
        } catch (ClassNotFoundException unused) {
            return null;
        }
    }

    @Override
    public final void configureSocketFactory(SSLSocketFactory socketFactory) {
        if (Conscrypt.isConscrypt(socketFactory)) {
            Conscrypt.setUseEngineSocket(socketFactory, true);
        }
    }

    @Override
    public final void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<Protocol> protocols) {
        if (Conscrypt.isConscrypt(sslSocket)) {
            // Session tickets and the hostname are set only when a hostname is given; ALPN
            // protocols are set either way.
            if (hostname != null) {
                Conscrypt.setUseSessionTickets(sslSocket, true);
                Conscrypt.setHostname(sslSocket, hostname);
            }
            Conscrypt.setApplicationProtocols(sslSocket, TlsPlatform.alpnProtocolNames(protocols).toArray(new String[0]));
        }
    }

    @Override
    public final SSLContext newSslContext() {
        try {
            return SSLContext.getInstance("TLSv1.3", newProvider());
        } catch (NoSuchAlgorithmException e) {
            try {
                return SSLContext.getInstance("TLS", newProvider());
            } catch (NoSuchAlgorithmException unused) {
                // Reports the TLSv1.3 failure as the cause and drops the second one.
                throw new IllegalStateException("No TLS provider", e);
            }
        }
    }

    @Override
    @Nullable
    public final String getSelectedProtocol(SSLSocket sslSocket) {
        if (Conscrypt.isConscrypt(sslSocket)) {
            return Conscrypt.getApplicationProtocol(sslSocket);
        }
        return null;
    }

    public static Provider newProvider() {
        // The provider is built with its own trust manager.
        return Conscrypt.newProviderBuilder().provideTrustManager().build();
    }
}
