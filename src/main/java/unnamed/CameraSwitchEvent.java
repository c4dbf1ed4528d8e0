package unnamed;

/**
 * Asks the plugin view to switch to the next camera.
 */
public final class CameraSwitchEvent {
}
