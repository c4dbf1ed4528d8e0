// Stand-in for RxJava 1's start hook: may replace the subscribe function used for one subscription.
package unnamed;

public interface StartHook {
    Object apply(Object observable, Object onSubscribe);
}
