package unnamed;

/**
 * Posted on the event bus whenever a row of the download list changes.
 */
public final class DownloadsChangedEvent {
}
