// Stand-in for a reactive library's ObservableMap: applies a mapper to each value of its source.
package unnamed;

public class ObservableMap<T, R> implements Observable2.Source<R> {

    /** Turns one value into another. */
    public interface Mapper<T, R> {
        R apply(T value);
    }

    public final Observable2<T> source;
    public final Mapper<? super T, ? extends R> mapper;

    public ObservableMap(Observable2<T> source, Mapper<? super T, ? extends R> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public void subscribe(final Observable2.Observer<? super R> observer) {
        source.subscribe(new Observable2.Observer<T>() {
            private boolean done;

            @Override
            public void onNext(T value) {
                if (done) {
                    return;
                }
                R mapped;
                try {
                    mapped = mapper.apply(value);
                } catch (Throwable e) {
                    onError(e);
                    return;
                }
                // A null result is passed on here, while RxJava's map turns it into a
                // NullPointerException error.
                observer.onNext(mapped);
            }

            @Override
            public void onError(Throwable error) {
                if (done) {
                    return;
                }
                done = true;
                observer.onError(error);
            }

            @Override
            public void onComplete() {
                if (done) {
                    return;
                }
                done = true;
                observer.onComplete();
            }
        });
    }
}
