// Stand-in for protobuf's SmallSortedMap: its entries may change values only while it is mutable.
package unnamed;

public class SortedArrayMap {
    // Read by callers only to make sure this class is initialized.
    public static int MARKER;

    public boolean isImmutable;

    public void checkMutable() {
        if (isImmutable) {
            throw new UnsupportedOperationException();
        }
    }
}
