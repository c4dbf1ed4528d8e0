// Stand-in for kotlinx.coroutines' event-loop base: subclasses name the thread they run on.
package unnamed;

public abstract class ThreadOwner {
    public abstract Thread getThread();
}
