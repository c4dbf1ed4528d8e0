package unnamed;

/**
 * Posted on the page's event bus; it carries nothing.
 */
public final class BrowserPageUIEvent {
}
