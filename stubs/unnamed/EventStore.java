// Stand-in for datatransport's event store, held by the runtime.
package unnamed;

public class EventStore {
}
