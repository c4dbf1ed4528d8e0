/*
 * Carries the link's text and url, both stored exactly as given, null included.
 */
package unnamed;

/**
 * Posted on the page's event bus for the context menu's link item.
 */
public final class ContextMenuEvent {
    public final String linkText;
    public final String linkUrl;

    public ContextMenuEvent(String linkText, String linkUrl) {
        this.linkText = linkText;
        this.linkUrl = linkUrl;
    }
}
