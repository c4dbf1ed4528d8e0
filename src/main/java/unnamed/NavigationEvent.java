package unnamed;

/**
 * Posted on the page's event bus before the page loads a url or moves in its history.
 */
public final class NavigationEvent {
}
