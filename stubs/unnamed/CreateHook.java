// Stand-in for RxJava 1's create hook: may replace a new Observable's subscribe function.
package unnamed;

public interface CreateHook {
    Object apply(Object onSubscribe);
}
