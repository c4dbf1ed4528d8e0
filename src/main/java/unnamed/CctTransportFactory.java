/*
 * Provides one process-wide transport runtime and builds per-destination factories from it.
 * initialize must run before getInstance: it creates the TransportComponent once, and getInstance
 * returns that component's runtime or throws. Each instance keeps two clocks, an event store and a
 * work scheduler, and its constructor submits one task to the given executor. newFactory picks the
 * allowed encodings from the destination type and tags the transport context with the backend name
 * cct and the destination's extras.
 */
package unnamed;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

public final class CctTransportFactory implements TransportInternal {

    public static volatile TransportComponent instance;

    public final EventStore eventStore;

    public final WorkScheduler workScheduler;

    public final Clock wallClock;

    public final Clock uptimeClock;

    public CctTransportFactory(Clock wallClock, Clock uptimeClock, EventStore eventStore, WorkScheduler workScheduler, ExecutorHolder executor) {
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
        executor.getClass();
        SwitchRunnable initTask = new SwitchRunnable(3, executor);
        executor.executor.execute(initTask);
    }

    public static CctTransportFactory getInstance() {
        TransportComponent component = instance;
        if (component != null) {
            return component.runtime.get();
        }
        throw new IllegalStateException("Not initialized!");
    }

    public static void initialize(Context context) {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check stops two racing threads from each building a component.
        if (instance == null) {
            synchronized (CctTransportFactory.class) {
                if (instance == null) {
                    context.getClass();
                    instance = new TransportComponent(context);
                }
            }
        }
    }

    public final TransportFactoryImpl newFactory(Destination destination) {
        Set set;
        // An encoded destination allows every encoding in Destination.ENCODINGS, through a
        // read-only view; any other destination allows only proto.
        if (destination instanceof EncodedDestination) {
            destination.getClass();
            set = Collections.unmodifiableSet(Destination.ENCODINGS);
        } else {
            set = Collections.singleton(new Encoding("proto"));
        }
        TransportContext.Builder builder = TransportContexts.builder();
        destination.getClass();
        builder.setBackendName("cct");
        builder.extras = destination.getExtras();
        TransportContext transportContext = builder.build();
        return new TransportFactoryImpl(set, transportContext, this);
    }
}
