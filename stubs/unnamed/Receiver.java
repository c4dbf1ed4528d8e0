// Stand-in for RxJava 1's Subscriber: the source delivers values, then completion or an error.
package unnamed;

public interface Receiver<T> extends SubscriptionHandle {
    void onNext(T t);

    void onError(Throwable e);

    void onCompleted();
}
