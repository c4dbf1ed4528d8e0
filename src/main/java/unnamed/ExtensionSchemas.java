package unnamed;

public final class ExtensionSchemas {

    public static final com.google.android.gms.internal.play_billing.b DEFAULT_SCHEMA = new com.google.android.gms.internal.play_billing.b();

    public static final ExtensionHandler FULL_SCHEMA;

    // Only present when the full runtime is on the classpath; otherwise stays null.
    static {
        ExtensionHandler handler = null;
        try {
            handler = (ExtensionHandler) Class.forName("com.google.protobuf.ExtensionSchemaFull").getDeclaredConstructor().newInstance();
        } catch (Exception unused) {
        }
        FULL_SCHEMA = handler;
    }
}
