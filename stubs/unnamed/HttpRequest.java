// Stand-in for OkHttp's Request as URLFetcher builds it (settable url and headers, setMethod): builds the served okhttp3.Request.
package unnamed;

import okhttp3.Request;

public final class HttpRequest {
    public final WebUrl url;
    public final String method;
    public final HeaderList headers;
    public final BytesRequestBody body;
    public final Request okRequest;

    public HttpRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers.build();
        this.body = builder.body;
        this.okRequest = new Request.Builder()
                .url(url.okUrl)
                .headers(headers.okHeaders)
                .method(method, body != null ? body.okBody : null)
                .build();
    }

    public static final class Builder {
        public WebUrl url;
        public HeaderList.Builder headers = new HeaderList.Builder();
        public String method = "GET";
        public BytesRequestBody body;

        /**
         * Nothing is checked here, while OkHttp's Request.Builder.method rejects a method and body
         * mismatch at once. Here that mismatch throws only when build() reaches okhttp3.
         */
        public void setMethod(String method, BytesRequestBody body) {
            this.method = method;
            this.body = body;
        }

        public HttpRequest build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new HttpRequest(this);
        }
    }
}
