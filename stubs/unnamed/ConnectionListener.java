// Stand-in for the listener a Play services sign-in coordinator reports to.
package unnamed;

public interface ConnectionListener {
}
