/*
 * Turns a reason number into a fixed sentence that ends with it, so reason 3 gives "... (reason
 * 3).".
 */
package unnamed;

/**
 * The crash page's message for a degradation reason (PuffinPage maps the engine's recreate codes
 * 8193-8196 to reasons 2 to 4).
 */
public final class CrashMessages {
    private CrashMessages() {
    }

    public static CharSequence get(int reason) {
        return "This page stopped working and was reloaded more than once (reason " + reason + ").";
    }
}
