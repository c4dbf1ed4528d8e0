// Stand-in for Play services' availability check: Play services are not rebuilt, so every check answers "service missing" (1).
package unnamed;

import android.content.Context;

public final class PlayServicesAvailability {
    public static final PlayServicesAvailability instance = new PlayServicesAvailability();

    public int checkAvailability(Context context, int minVersionCode) {
        return 1;
    }
}
