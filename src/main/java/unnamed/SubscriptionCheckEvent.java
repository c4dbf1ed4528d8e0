/*
 * An immutable value: both fields are set once by the constructor and read directly, with no
 * checks on either.
 */
package unnamed;

/**
 * The engine's answer to one purchase sent for verification: responseCode 0 means the
 * subscription is active, until expiryTimeMillis.
 */
public final class SubscriptionCheckEvent {
    public final int responseCode;
    public final long expiryTimeMillis;

    public SubscriptionCheckEvent(int responseCode, long expiryTimeMillis) {
        this.responseCode = responseCode;
        this.expiryTimeMillis = expiryTimeMillis;
    }
}
