/*
 * Ties a subscription to a ResourceHolder. The subscribed resource is stored in the holder, and
 * both completion and error dispose the holder. A non-fatal error goes to the current thread's
 * uncaught exception handler after disposal.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class SubjectObserver implements ResourceKey {

    public final ResourceHolder holder;

    public SubjectObserver(ResourceHolder holder) {
        this.holder = holder;
    }

    // Stores the resource unless the holder was already disposed, in which case it is disposed at once.
    @Override
    public final void onSubscribe(Releasable disposable) {
        AtomicReference atomicReference;
        Releasable current;
        do {
            atomicReference = this.holder.resource;
            current = (Releasable) atomicReference.get();
            if (current == DisposedMarker.INSTANCE) {
                disposable.dispose();
                return;
            }
        } while (!atomicReference.compareAndSet(current, disposable));
    }

    @Override
    public final void onError(Throwable th) {
        Errors.throwIfFatal(th);
        this.holder.dispose();
        Thread thread = Thread.currentThread();
        // Without a handler of its own, the thread returns its ThreadGroup here.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, th);
    }

    @Override
    public final void onComplete() {
        this.holder.dispose();
    }
}
