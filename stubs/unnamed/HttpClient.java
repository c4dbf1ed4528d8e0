// Stand-in for OkHttp's OkHttpClient as URLFetcher writes it (settable builder fields, a dispatcher that enqueues calls): builds a served okhttp3.OkHttpClient from the builder and runs the calls on it.
package unnamed;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public final class HttpClient {
    public final OkHttpClient okClient;
    public final ListenerFactory eventListenerFactory = new ListenerFactory();
    public final CallDispatcher dispatcher = new CallDispatcher();

    public HttpClient(Builder builder) {
        // One flag drives both redirect settings here, while OkHttp's builder keeps
        // followRedirects and followSslRedirects apart, both true by default.
        OkHttpClient.Builder ok = new OkHttpClient.Builder()
                .followRedirects(builder.followRedirects)
                .followSslRedirects(builder.followRedirects)
                .connectTimeout(builder.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(builder.writeTimeout, TimeUnit.MILLISECONDS);
        if (builder.proxy != null) {
            ok.proxy(builder.proxy);
        }
        if (builder.proxyAuthenticator != null) {
            ok.proxyAuthenticator(builder.proxyAuthenticator);
        }
        if (builder.sslSocketFactory != null && builder.trustVerifier != null) {
            ok.sslSocketFactory(builder.sslSocketFactory, builder.trustVerifier);
        }
        if (builder.hostnameVerifier != null) {
            ok.hostnameVerifier(builder.hostnameVerifier);
        }
        this.okClient = ok.build();
    }

    public static final class Builder {
        public Proxy proxy;
        public Authenticator proxyAuthenticator;
        public boolean followRedirects = true;
        public int connectTimeout = 10000;
        public int readTimeout = 10000;
        public int writeTimeout = 10000;
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustVerifier;
        public HostnameVerifier hostnameVerifier;
    }

    public static final class ListenerFactory {
        public final EventListener listener = EventListener.NONE;
    }

    public final class CallDispatcher {
        // Runs the call on OkHttp's own dispatcher and hands the outcome to the call's callback.
        public void enqueue(HttpCall.QueuedCall queuedCall) {
            final HttpCall call = queuedCall.call();
            final HttpCallback callback = queuedCall.responseCallback;
            okClient.newCall(call.request.okRequest).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call okCall, IOException e) {
                    callback.onFailure(e);
                }

                @Override
                public void onResponse(Call okCall, Response response) {
                    // The response is closed as soon as the callback returns, so its body can't be
                    // read later. OkHttp leaves closing the response to the callback.
                    try {
                        callback.onResponse(new HttpResponse(response, call.request));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
