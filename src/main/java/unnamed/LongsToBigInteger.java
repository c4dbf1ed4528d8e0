/*
 * Wraps an Int96Value in a no-argument function whose invoke builds a BigInteger from the high,
 * middle and low fields.
 */
package unnamed;

import java.math.BigInteger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LongsToBigInteger extends Lambda implements Function0 {

    public final Int96Value value;

    public LongsToBigInteger(Int96Value value) {
        super(0);
        this.value = value;
    }

    // Joins the three 32-bit parts, highest first, into one value.
    @Override
    public final Object invoke() {
        // Example: high 1, middle 0, low 5 gives 2^64 + 5.
        return BigInteger.valueOf(value.high).shiftLeft(32).or(BigInteger.valueOf(value.middle)).shiftLeft(32).or(BigInteger.valueOf(value.low));
    }
}
