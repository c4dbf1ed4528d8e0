/*
 * Snapshot of one billing step for the log. The result's a and b are copied into responseCode and
 * debugMessage when the event is built, and toString lays out all four values on one line.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;

/**
 * One billing log event: why (reason), during which operation, and the result it ended with.
 */
public final class BillingLogEvents {
    public final int reason;
    public final int operation;
    public final int responseCode;
    public final String debugMessage;

    private BillingLogEvents(int reason, int operation, BillingResult result) {
        this.reason = reason;
        this.operation = operation;
        this.responseCode = result.a;
        this.debugMessage = result.b;
    }

    public static BillingLogEvents build(int reason, int operation, BillingResult result) {
        return new BillingLogEvents(reason, operation, result);
    }

    @Override
    public String toString() {
        // For reason 1, operation 2 and a result whose a is 0 and b is "x", this gives "reason=1
        // operation=2 responseCode=0 debugMessage=x".
        return "reason=" + reason + " operation=" + operation + " responseCode=" + responseCode
                + " debugMessage=" + debugMessage;
    }
}
