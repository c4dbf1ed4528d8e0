// Stand-in for Play services' ClientSettings, handed to a client builder.
package unnamed;

public class ClientConfig {
}
