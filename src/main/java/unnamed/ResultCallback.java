/*
 * A Callback subtype with the same type parameter, adding no members.
 */
package unnamed;

public interface ResultCallback<T> extends Callback<T> {
}
