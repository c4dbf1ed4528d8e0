// Stand-in for OkHttp's RequestBody.create(MediaType, byte[], offset, count) as URLFetcher builds it: a served okhttp3.RequestBody over the bytes.
package unnamed;

import okhttp3.RequestBody;

public final class BytesRequestBody {
    public final RequestBody okBody;

    public BytesRequestBody(int length, ContentType contentType, byte[] content) {
        this.okBody = RequestBody.create(content, contentType != null ? contentType.okType : null, 0, length);
    }
}
