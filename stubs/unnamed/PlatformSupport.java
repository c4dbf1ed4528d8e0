// Stand-in for OkHttp's Platform as URLFetcher calls it: the caller's stack trace kept for leak reports, and the trust manager the TLS set-up verifies certificates with.
package unnamed;

import javax.net.ssl.X509TrustManager;

public class PlatformSupport {
    public static final PlatformSupport current = new PlatformSupport();

    public Object callerStackTrace() {
        // This is always built here, while OkHttp builds it only when FINE logging is on and
        // otherwise returns null.
        return new Throwable("response.body().close()");
    }

    public X509TrustManager createTrustVerifier(X509TrustManager trustManager) {
        return trustManager;
    }
}
