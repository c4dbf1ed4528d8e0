// Stand-in for RxJava's CompletableObserver; ScopedRelease also uses an observer as a pool key.
package unnamed;

public interface ResourceKey {
    void onSubscribe(Releasable disposable);

    void onError(Throwable th);

    void onComplete();
}
