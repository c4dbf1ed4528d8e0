/*
 * Releases a key from a pool's entries as a runnable action, then unlocks the given lock.
 */
package unnamed;

public final class ScopedRelease implements Action {

    public final ResourcePool owner;
    public final Locks.Lock lock;
    public final ResourceKey key;

    public ScopedRelease(ResourcePool owner, ResourceKey key, Locks.Lock lock) {
        this.owner = owner;
        this.key = key;
        this.lock = lock;
    }

    @Override
    public void run() {
        try {
            this.owner.entries.release(key);
        } finally {
            // Freed in finally, even when release throws.
            lock.unlock();
        }
    }
}
