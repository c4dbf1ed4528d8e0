// Stand-in for OkHttp's MediaType as URLFetcher reads it (the raw charset parameter as a field); wraps the served okhttp3.MediaType.
package unnamed;

import okhttp3.MediaType;

public final class ContentType {
    public final MediaType okType;
    public final String charset;

    public ContentType(MediaType okType) {
        this.okType = okType;
        this.charset = okType.parameter("charset");
    }

    // Throws IllegalArgumentException when the text is not a media type.
    public static ContentType parse(String text) {
        return new ContentType(MediaType.get(text));
    }

    @Override
    public String toString() {
        return okType.toString();
    }
}
