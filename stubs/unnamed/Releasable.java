// Stand-in for RxJava's Disposable: dispose() releases what it holds.
package unnamed;

public interface Releasable {
    void dispose();
}
