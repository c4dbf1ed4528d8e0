/*
 * Keeps 0 and above unchanged and turns any negative, e.g. -5, into -1.
 */
package unnamed;

/**
 * Maps a SubscriptionEvent status to the case PuffinActivityMonitor switches on; statuses out of
 * range map to -1.
 */
public final class StatusCodes {
    public static int ordinal(int status) {
        return status >= 0 ? status : -1;
    }
}
