// Stand-in for a reactive library's IoScheduler: runs work on a growing pool of background threads.
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands work to a cached daemon pool; unlike RxJava, schedule returns nothing that can cancel it.
 */
public class IoScheduler extends Scheduler {
    private final AtomicInteger count = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "IoScheduler-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    @Override
    public void schedule(Runnable work) {
        executor.execute(work);
    }
}
