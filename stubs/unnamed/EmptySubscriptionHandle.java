// Stand-in for RxJava 1's empty subscription: returned when subscribing failed.
package unnamed;

public final class EmptySubscriptionHandle implements SubscriptionHandle {
    public EmptySubscriptionHandle() {
    }
}
