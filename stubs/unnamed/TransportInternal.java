// Stand-in for datatransport's TransportInternal: the runtime that transports hand their events to.
package unnamed;

public interface TransportInternal {
}
