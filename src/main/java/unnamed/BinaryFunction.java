package unnamed;

/**
 * Two-argument form of kotlin.Function.
 */
public interface BinaryFunction<P1, P2, R> extends kotlin.Function<R> {

  R apply(P1 parameter1, P2 parameter2);
}
