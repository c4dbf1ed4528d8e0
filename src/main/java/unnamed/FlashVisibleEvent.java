package unnamed;

/**
 * Posted on the page's bus when the engine shows a big plugin (Flash) area on the page.
 */
public final class FlashVisibleEvent {
}
