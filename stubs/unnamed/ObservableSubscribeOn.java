// Stand-in for a reactive library's ObservableSubscribeOn: subscribes to its source on a scheduler.
package unnamed;

public class ObservableSubscribeOn<T> implements Observable2.Source<T> {
    public final Observable2<T> source;
    public final Scheduler scheduler;

    public ObservableSubscribeOn(Observable2<T> source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribe(final Observable2.Observer<? super T> observer) {
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                source.subscribe(observer);
            }
        });
    }
}
