/*
 * Groups the types for a remote dialog. Listener is an empty marker interface, and Request carries
 * nothing but its final string id.
 */
package unnamed;

/**
 * A dialog the engine asks for. The page answers it through rdp(request id, answer).
 */
public final class RemoteDialog {

    /**
     * Marks the object that handles one remote dialog.
     */
    public interface Listener {
    }

    /**
     * The engine's request, identified by its id.
     */
    public static final class Request {
        public final String id;

        public Request(String id) {
            this.id = id;
        }
    }
}
