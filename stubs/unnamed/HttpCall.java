// Stand-in for OkHttp's RealCall as URLFetcher drives it: the executed flag, the event listener, the caller's stack trace, and the queued form handed to the client's dispatcher.
package unnamed;

import okhttp3.EventListener;

public final class HttpCall {
    public final HttpClient client;
    public final HttpRequest request;
    public final boolean forWebSocket;
    public EventListener eventListener;
    public boolean executed;
    public final CallTracker callTracker = new CallTracker();

    public HttpCall(HttpClient client, HttpRequest request, boolean forWebSocket) {
        this.client = client;
        this.request = request;
        this.forWebSocket = forWebSocket;
    }

    public static final class CallTracker {
        public Object callStackTrace;
    }

    public final class QueuedCall {
        public final HttpCallback responseCallback;

        public QueuedCall(HttpCallback responseCallback) {
            this.responseCallback = responseCallback;
        }

        public HttpCall call() {
            return HttpCall.this;
        }
    }
}
