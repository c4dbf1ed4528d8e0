// Stand-in for Play services' util state: only the initialized flag that BrowserClient reads.
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PlayServicesUtil {
    public static final AtomicBoolean initialized = new AtomicBoolean();
}
