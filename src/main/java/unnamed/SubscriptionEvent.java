/*
 * An immutable pair, with both values fixed by the constructor and no range checks on either.
 */
package unnamed;

/**
 * A subscription status for the app to show: the status number and its detail code.
 */
public final class SubscriptionEvent {
    public final int status;
    public final int code;

    public SubscriptionEvent(int status, int code) {
        this.status = status;
        this.code = code;
    }
}
