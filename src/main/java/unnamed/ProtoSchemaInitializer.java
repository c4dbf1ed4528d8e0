package unnamed;

public final class ProtoSchemaInitializer {

    /**
     * Always 0. Reading it forces the static block below to run.
     */
    public static final int INIT_MARKER;

    static {
        INIT_MARKER = 0;
        // Probe for the full map field schema; the lite one is always created.
        try {
            // If the class is absent or fails to construct, the exception is ignored and only the
            // lite provider is built.
            SchemaProvider schemaProvider = (SchemaProvider) Class.forName("com.google.protobuf.MapFieldSchemaFull").getDeclaredConstructor().newInstance();
        }
        catch(Exception ignored) {
        }
        new SchemaProvider();
    }
}
