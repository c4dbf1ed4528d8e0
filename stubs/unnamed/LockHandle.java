// Stand-in for a held lock that ScopedRelease releases.
package unnamed;

public interface LockHandle {
    void unlock();
}
