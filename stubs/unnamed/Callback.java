// Stand-in for a reactive library's one-argument action (the supertype of Observable.OnSubscribe).
package unnamed;

public interface Callback<T> {
    void call(T t);
}
