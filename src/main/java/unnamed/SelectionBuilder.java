/*
 * Clauses keep the order they were added in. The parentheses stop an OR inside one clause from
 * binding across the AND.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Collects selection clauses; toString() joins them with AND, each in parentheses.
 */
public final class SelectionBuilder {
    public final ArrayList<String> clauses = new ArrayList<>();

    public final void add(String clause) {
        clauses.add(clause);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        for (String clause : clauses) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            // For example, a=1 and b=2 OR c=3 give (a=1) AND (b=2 OR c=3); with no clauses the
            // result is an empty string.
            sb.append('(').append(clause).append(')');
        }
        return sb.toString();
    }
}
