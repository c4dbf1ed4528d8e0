package unnamed;

/**
 * Posted on the page's event bus for "bookmark this page" and after each new navigation.
 */
public final class BookmarkEvent {
}
