// Stand-in for a reactive library's ObservableJust: a source that emits one value, then completes.
package unnamed;

public class ObservableJust<T> implements Observable2.Source<T> {
    public final T value;

    public ObservableJust(T value) {
        this.value = value;
    }

    @Override
    public void subscribe(Observable2.Observer<? super T> observer) {
        observer.onNext(value);
        observer.onComplete();
    }
}
