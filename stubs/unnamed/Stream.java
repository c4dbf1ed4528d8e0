// Stand-in for RxJava 1's Observable nested types: a subscribe function and a lift operator.
package unnamed;

public final class Stream {
    // Delivers to the Receiver it is given.
    public interface Source<T> {
        void subscribe(Object receiver);
    }

    // Adapts a Receiver of R into a Receiver of T.
    public interface Operator<R, T> extends Func {
    }
}
