package unnamed;

/**
 * Asks the plugin view to mirror (flip) the camera preview it sends to the engine.
 */
public final class FlipEvent {
}
