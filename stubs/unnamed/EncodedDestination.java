// Stand-in for datatransport's EncodedDestination: a destination that accepts every CCT encoding.
package unnamed;

public interface EncodedDestination extends Destination {
}
