// Stand-in for Play services' client connection-state callbacks a Client accepts.
package unnamed;

public interface ClientCallbacks {
}
