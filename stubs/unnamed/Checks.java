// Stand-in for Kotlin's Intrinsics null checks on platform-call results.
package unnamed;

public final class Checks {
    public static void checkExpressionNotNull(String expression, Object value) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
