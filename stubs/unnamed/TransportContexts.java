// Stand-in for datatransport's TransportContext.builder().
package unnamed;

public final class TransportContexts {
    public static TransportContext.Builder builder() {
        return new TransportContext.Builder();
    }
}
