// Stand-in for datatransport's SafeLoggingExecutor: the executor the runtime's background work runs on.
package unnamed;

import java.util.concurrent.Executor;

public class ExecutorHolder {
    public final Executor executor;

    public ExecutorHolder(Executor executor) {
        this.executor = executor;
    }
}
