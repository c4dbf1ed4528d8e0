// Stand-in for RxJava 1's Func1: a one-argument function.
package unnamed;

public interface Func {
    Object apply(Object o);
}
