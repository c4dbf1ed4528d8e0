// Stand-in for a library's lock helpers: Lock is a reentrant lock that can be released as a LockHandle.
package unnamed;

import java.util.concurrent.locks.ReentrantLock;

public final class Locks {
    public static class Lock extends ReentrantLock implements LockHandle {
    }
}
