package unnamed;

/**
 * Posted on the app's event bus when the engine activates or deactivates the subscription.
 */
public final class SubscriptionChangedEvent {
}
