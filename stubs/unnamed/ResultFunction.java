// Stand-in for Kotlin's Function<R> marker: the common supertype of functions returning R.
package unnamed;

public interface ResultFunction<R> {
}
