package unnamed;

/**
 * A source that adapts each receiver it is subscribed with through the mapper (or through the lift hook in
 * {@link Hooks}, when one is set) and subscribes the adapted receiver to the downstream source.
 *
 * @param <T> the upstream value type
 * @param <R> the output value type
 */
public final class MappingObserver<T, R> implements Stream.Source {
    public final Stream.Source<T> downstream;

    public final Stream.Operator<? extends R, ? super T> mapper;

    public MappingObserver(Stream.Source downstream, ReceiverOperator mapper) {
        this.downstream = downstream;
        this.mapper = mapper;
    }

    @Override
    public final void subscribe(Object o) {
        Receiver receiver = (Receiver) o;
        try {
            Func operator = this.mapper;
            OperatorHook hook = Hooks.onLift;
            // Hooks.onLift is read once per subscription; when set, the operator it returns
            // replaces the mapper for this receiver.
            Receiver lifted = (Receiver) (hook != null ? (Stream.Operator) hook.apply(operator) : operator).apply(receiver);
            try {
                downstream.subscribe(lifted);
            } catch (Throwable ex) {
                // A failure while subscribing downstream goes to the adapted receiver, since that
                // is the one now subscribed.
                Errors.throwIfFatal(ex);
                lifted.onError(ex);
            }
        } catch (Throwable ex) {
            // Failures from the hook or mapper reach the original receiver, as does one thrown by
            // lifted.onError.
            Errors.throwIfFatal(ex);
            receiver.onError(ex);
        }
    }
}
