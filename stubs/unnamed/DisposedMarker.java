// Stand-in for RxJava's DisposableHelper.DISPOSED: the value a slot holds once it was disposed.
package unnamed;

public enum DisposedMarker implements Releasable {
    INSTANCE;

    @Override
    public void dispose() {
        // already disposed
    }
}
