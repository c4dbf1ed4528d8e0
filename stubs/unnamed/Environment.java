// Stand-in for a library's shared environment singleton; get() returns the process environment.
package unnamed;

import java.util.Map;

public final class Environment {
    public static final Environment INSTANCE = new Environment();

    public Map<String, String> get() {
        return System.getenv();
    }
}
