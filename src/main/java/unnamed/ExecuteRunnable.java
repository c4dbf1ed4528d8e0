/*
 * Adapts a PendingWork to Runnable, so run calls its execute.
 */
package unnamed;

public final class ExecuteRunnable implements Runnable {

    public final PendingWork work;

    public ExecuteRunnable(PendingWork work) {
        this.work = work;
    }

    @Override
    public final void run() {
        this.work.execute();
    }
}
