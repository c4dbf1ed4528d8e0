// Stand-in for a 96-bit value kept as three 32-bit parts; each part holds an unsigned value (0 .. 2^32-1).
package unnamed;

public final class Int96Value {
    public final long high;
    public final long middle;
    public final long low;

    public Int96Value(long high, long middle, long low) {
        this.high = high;
        this.middle = middle;
        this.low = low;
    }
}
