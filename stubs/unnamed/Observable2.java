// Stand-in for a reactive library's Observable: wraps a Source and hands each subscriber to it.
package unnamed;

public class Observable2<T> {

    /** Delivers values to an observer when subscribed. */
    public interface Source<T> {
        void subscribe(Observer<? super T> observer);
    }

    /** Receives the values of a source, then its end or its error. */
    public interface Observer<T> {
        void onNext(T value);

        void onError(Throwable error);

        void onComplete();
    }

    /** Takes one value. */
    public interface Consumer<T> {
        void accept(T value);
    }

    public final Source<T> source;

    public Observable2(Source<T> source) {
        this.source = source;
    }

    public void subscribe(Observer<? super T> observer) {
        // RxJava rejects a null observer and applies its plugin hook first, but here neither
        // happens.
        source.subscribe(observer);
    }
}
