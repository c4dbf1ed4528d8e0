// Stand-in for Play services' internal ConnectionCallbacks, the supertype of ApiClient.ConnectionCallbacks.
package unnamed;

public interface ConnectionCallbacks {
}
