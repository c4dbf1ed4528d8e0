// Stand-in for datatransport's merged start-up lambdas: the type picks the task.
package unnamed;

public final class SwitchRunnable implements Runnable {
    public final int type;
    public final ExecutorHolder executor;

    public SwitchRunnable(int type, ExecutorHolder executor) {
        this.type = type;
        this.executor = executor;
    }

    @Override
    public void run() {
        // Type 3 is the runtime's start-up task. The stand-in EventStore keeps no saved contexts,
        // so there is no pending upload to schedule again.
    }
}
