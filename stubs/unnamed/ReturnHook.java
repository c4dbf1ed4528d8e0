// Stand-in for RxJava 1's return hook: may replace the handle that subscribe returns.
package unnamed;

public interface ReturnHook {
    Object apply(Object handle);
}
