// Stand-in for Play services' ClientSettings as the sign-in helper reads it: the requested scopes.
package unnamed;

import java.util.Set;

public class ConnectionOptions {
    public final Set scopes;

    public ConnectionOptions(Set scopes) {
        this.scopes = scopes;
    }
}
