/*
 * Plain concatenation with no space, quoting or escaping added, so text must carry its own
 * separator.
 */
package unnamed;

/**
 * Appends a number to a text: SQL selections from a column clause and a row id, e.g.
 * join("_id = ", 7) gives "_id = 7", and messages that end in a value.
 */
public final class QueryUtils {
    public static String join(String text, long value) {
        return text + value;
    }
}
