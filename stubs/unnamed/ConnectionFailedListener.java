// Stand-in for Play services' internal OnConnectionFailedListener, the supertype of ApiClient.OnConnectionFailedListener.
package unnamed;

public interface ConnectionFailedListener {
}
