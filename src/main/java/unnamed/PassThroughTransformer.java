/*
 * Checks by casting that its input is a Payload.Item, throwing ClassCastException otherwise.
 */
package unnamed;

public final class PassThroughTransformer implements Transformer {

    @Override
    public final Object transform(Object obj) {
        Payload.Item argument = (Payload.Item) obj;

        // The returned value is discarded.
        Environment.INSTANCE.get();

        // the argument is returned unchanged
        return argument;
    }

}
