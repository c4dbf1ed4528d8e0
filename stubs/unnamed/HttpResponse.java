// Stand-in for OkHttp's Response as URLFetcher reads it (fields headers, code, message, body, request): a view of a served okhttp3.Response.
package unnamed;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class HttpResponse {
    public final HttpRequest request;
    public final int code;
    public final String message;
    public final HeaderList headers;
    public final Body body;

    public HttpResponse(Response response, HttpRequest request) {
        this.request = request;
        this.code = response.code();
        this.message = response.message();
        this.headers = new HeaderList(response.headers());
        this.body = new Body(response.body());
    }

    public static final class Body {
        public final ResponseBody okBody;

        public Body(ResponseBody okBody) {
            this.okBody = okBody;
        }

        public ByteSource source() {
            return new ByteSource(okBody.source());
        }

        public ContentType contentType() {
            MediaType mediaType = okBody.contentType();
            return mediaType != null ? new ContentType(mediaType) : null;
        }
    }
}
