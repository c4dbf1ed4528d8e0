/*
 * Wraps a subscribe function and runs it when a receiver subscribes. Optional global hooks in
 * Hooks can replace the function at creation and at subscribe time, replace the returned handle,
 * and map errors.
 */
package unnamed;

public class Observable<T> {

    public final OnSubscribe<T> onSubscribe;

    public interface OnSubscribe<T> extends Callback<Receiver<? super T>> {

    }

    public Observable(OnSubscribe<T> f) {
        CreateHook createHook = Hooks.onCreate;
        if (createHook != null) {
            f = (OnSubscribe) createHook.apply(f);
        }
        this.onSubscribe = f;
    }

    public final SubscriptionHandle subscribe(Receiver<? super T> observer) {
        SubscriptionHandle handle = observer;
        try {
            OnSubscribe<T> f = onSubscribe;

            StartHook startHook = Hooks.onStart;
            if (startHook != null) {
                f = (OnSubscribe<T>) startHook.apply(this, f);
            }

            f.call(observer);
            ReturnHook returnHook = Hooks.onReturn;
            return returnHook != null ? (SubscriptionHandle) returnHook.apply(observer) : handle;
        } catch (Throwable e) {
            // Errors.throwIfFatal may rethrow at once; other failures go to the receiver's
            // onError, mapped by the error hook if one is set.
            Errors.throwIfFatal(e);
            try {
                ErrorHook errorHook = Hooks.onError;
                Throwable th = (errorHook != null) ? (Throwable) errorHook.apply(e) : e;

                observer.onError(th);

            } catch (Throwable onErrorFailure) {
                Errors.throwIfFatal(onErrorFailure);

                // If onError itself throws, both failures are wrapped together, passed to the
                // error hook and thrown to the caller.
                RuntimeException ex = new RuntimeException("Error occurred attempting to subscribe [" + e.getMessage() + "] and then again while trying to pass to onError.", onErrorFailure);
                ErrorHook errorHook = Hooks.onError;
                if (errorHook != null) {
                    errorHook.apply(ex);
                }
                throw ex;
            }
        }
        // Reached only after the error has been delivered to onError.
        return new EmptySubscriptionHandle();
    }

}
