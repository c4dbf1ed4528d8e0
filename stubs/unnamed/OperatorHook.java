// Stand-in for RxJava 1's lift hook: may replace the operator of a lift.
package unnamed;

public interface OperatorHook {
    Object apply(Object operator);
}
