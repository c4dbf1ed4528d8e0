/*
 * Projects a list of pairs onto a new list of their first elements.
 */
package unnamed;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class CollectionUtils {
    /**
     * The first element of each pair, in order.
     */
    public static <F, S> List<F> firstElements(List<Pair<F, S>> pairs) {
        // The list is sized to the input up front; an empty input gives a new empty list, and null
        // first elements are kept.
        ArrayList<F> result = new ArrayList<F>(pairs.size());
        for (Pair<F, S> pair : pairs) {
            result.add(pair.first);
        }
        return result;
    }
}
