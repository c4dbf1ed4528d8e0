/*
 * Supplier that always returns the same constant string; the nested holder keeps one shared
 * instance, created on first use.
 */
package unnamed;

public final class TransportEventsSupplier implements ValueSupplier {

    @Override
    public final Object get() {
        return "com.google.android.datatransport.events";
    }

    public static final class TransportEventsSupplierHolder {
        public static final TransportEventsSupplier INSTANCE = new TransportEventsSupplier();
    }
}
