// Stand-in for RxJava 1's error hook: may replace an error before it is delivered.
package unnamed;

public interface ErrorHook {
    Object apply(Throwable error);
}
