/*
 * An immutable pair of engine event id and uid, handed to subscribers on the bus.
 */
package unnamed;

/**
 * Posted on the app's event bus when the engine reports a freemium event.
 */
public final class FreemiumEvent {
    public final int eventId;
    public final long uid;

    public FreemiumEvent(int eventId, long uid) {
        this.eventId = eventId;
        this.uid = uid;
    }
}
