package unnamed;

/**
 * What a page is created for: the tab controller that receives its events.
 */
public interface BrowserDelegate {
}
