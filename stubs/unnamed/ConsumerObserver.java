// Stand-in for a reactive library's lambda observer: hands each value to a consumer.
package unnamed;

public class ConsumerObserver<T> implements Observable2.Observer<T> {
    public final Observable2.Consumer<? super T> consumer;

    public ConsumerObserver(Observable2.Consumer<? super T> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void onNext(T value) {
        consumer.accept(value);
    }

    @Override
    public void onError(Throwable error) {
        // Only printed; RxJava would hand it to RxJavaPlugins.onError.
        error.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
