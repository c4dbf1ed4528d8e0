// Stand-in for kotlinx.coroutines' recoverResult: a completion state becomes a kotlin.Result value.
package unnamed;

import kotlin.ResultKt;

public final class ResultUtils {
    /**
     * kotlinx.coroutines instead takes the failure from CompletedExceptionally and recovers its
     * stack trace.
     */
    public static Object wrapResult(Object state) {
        // A failed state carries its Throwable; anything else is the value itself.
        return state instanceof Throwable ? ResultKt.createFailure((Throwable) state) : state;
    }
}
