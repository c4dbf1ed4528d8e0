// Stand-in for an RxJava disposable container: one slot; dispose() marks it and releases its content.
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public class ResourceHolder {
    public final AtomicReference resource = new AtomicReference();

    public void dispose() {
        Object current = resource.getAndSet(DisposedMarker.INSTANCE);
        if (current != DisposedMarker.INSTANCE && current != null) {
            ((Releasable) current).dispose();
        }
    }
}
