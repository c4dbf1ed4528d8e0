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
        LockHandle releasableLock = this.lock;
        try {
            this.owner.entries.release(key);
        } finally {
            releasableLock.unlock();
        }
    }
}
