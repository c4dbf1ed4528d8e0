// Stand-in for Guava's Preconditions.checkElementIndex.
package unnamed;

public final class IndexChecks {
    public static int checkElementIndex(int index, int size) {
        // Guava throws IllegalArgumentException for a negative size, but here every index then
        // fails with IndexOutOfBoundsException.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index (" + index + ") must be in [0, " + size + ")");
        }
        return index;
    }
}
