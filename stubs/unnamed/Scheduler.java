// Stand-in for a reactive library's Scheduler: runs work somewhere else.
package unnamed;

public abstract class Scheduler {
    public abstract void schedule(Runnable work);
}
