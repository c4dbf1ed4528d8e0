// Stand-in for the base class of a Play services sign-in coordinator.
package unnamed;

public abstract class ConnectionBase {
}
