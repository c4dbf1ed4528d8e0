// Stand-in for datatransport's Dagger component: builds the runtime once, on first get().
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.util.concurrent.Executors;
import java.util.function.Supplier;

public final class TransportComponent {
    public final Supplier<CctTransportFactory> runtime;
    private CctTransportFactory built;

    /**
     * The context goes unused; datatransport builds its event store and scheduler from it.
     */
    public TransportComponent(Context context) {
        this.runtime = () -> {
            synchronized (this) {
                if (built == null) {
                    built = new CctTransportFactory(System::currentTimeMillis, SystemClock::elapsedRealtime,
                            new EventStore(), new WorkScheduler(), new ExecutorHolder(Executors.newSingleThreadExecutor()));
                }
                return built;
            }
        };
    }
}
