// Stand-in for a scheduler's unit of work that ExecuteRunnable hands to an executor.
package unnamed;

public interface PendingWork {
    void execute();
}
