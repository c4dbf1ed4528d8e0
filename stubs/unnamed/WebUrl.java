// Stand-in for OkHttp's HttpUrl as URLFetcher builds it (Builder.parse(base, text), field urlString); wraps the served okhttp3.HttpUrl.
package unnamed;

import okhttp3.HttpUrl;

public final class WebUrl {
    public final HttpUrl okUrl;
    public final String urlString;

    public WebUrl(HttpUrl okUrl) {
        this.okUrl = okUrl;
        this.urlString = okUrl.toString();
    }

    public static final class Builder {
        public HttpUrl parsed;

        // Resolves text against base when given; an invalid URL throws IllegalArgumentException.
        public Builder parse(WebUrl base, String text) {
            HttpUrl url = base != null ? base.okUrl.resolve(text) : HttpUrl.get(text);
            if (url == null) {
                throw new IllegalArgumentException("Invalid URL: " + text);
            }
            this.parsed = url;
            return this;
        }

        public WebUrl build() {
            if (parsed == null) {
                throw new IllegalStateException("no URL parsed");
            }
            return new WebUrl(parsed);
        }
    }
}
