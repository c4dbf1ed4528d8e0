/*
 * Single mutable baseUrl, held in a holder-class singleton that is created on first access and is
 * null until assigned.
 */
package unnamed;

/**
 * Where the web UI is served: baseUrl is "https://" and the web-ui-host, set at start by
 * PuffinActivityMonitor.
 */
public final class WebUiSettings {
    public String baseUrl;

    public static final class Holder {
        public static final WebUiSettings config = new WebUiSettings();
    }
}
