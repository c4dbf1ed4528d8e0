package unnamed;

/**
 * Posted on the page's bus for each mouse or other generic motion event on the page's content view.
 */
public final class UserInteractionEvent {
}
