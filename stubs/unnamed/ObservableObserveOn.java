// Stand-in for a reactive library's ObservableObserveOn: delivers its source's values on a scheduler.
package unnamed;

public class ObservableObserveOn<T> implements Observable2.Source<T> {
    public final Observable2.Source<T> source;
    public final Scheduler scheduler;

    public ObservableObserveOn(Observable2.Source<T> source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribe(final Observable2.Observer<? super T> observer) {
        source.subscribe(new Observable2.Observer<T>() {
            @Override
            public void onNext(final T value) {
                // Each signal is its own task, so a thread pool may reorder them, while RxJava's
                // observeOn drains them in order on one worker.
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        observer.onNext(value);
                    }
                });
            }

            @Override
            public void onError(final Throwable error) {
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        observer.onError(error);
                    }
                });
            }

            @Override
            public void onComplete() {
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        observer.onComplete();
                    }
                });
            }
        });
    }
}
