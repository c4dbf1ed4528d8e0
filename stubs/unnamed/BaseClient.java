// Stand-in for Play services' BaseGmsClient: ConnectCallbacks hears the outcome of connect().
package unnamed;

public abstract class BaseClient {
    public interface ConnectCallbacks {
    }
}
