package unnamed;

/**
 * Two-argument form of ResultFunction.
 */
public interface BinaryFunction<P1, P2, R> extends ResultFunction<R> {

  R apply(P1 parameter1, P2 parameter2);
}
