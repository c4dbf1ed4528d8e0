// Stand-in for RxJava 1's Subscription: what subscribe hands back to the caller.
package unnamed;

public interface SubscriptionHandle {
}
