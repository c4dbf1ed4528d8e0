package unnamed;

/**
 * Posted on the page's event bus when the engine reports that the page is an ad sponsor page.
 */
public final class AdSponsorEvent {
}
