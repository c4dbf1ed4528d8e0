/*
 * Groups a Context with two Clock instances, one named for uptime, in final fields set once by the
 * constructor.
 */
package unnamed;

import android.content.Context;

public final class DependencyBundle {

    public final Clock uptimeClock;

    public final Context context;

    public final Clock clock;

    public DependencyBundle(Context context, Clock clock, Clock uptimeClock) {
        this.context = context;
        this.clock = clock;
        this.uptimeClock = uptimeClock;
    }
}
