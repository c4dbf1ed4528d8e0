// Stand-in for datatransport's TransportContext: the backend name and its extras.
package unnamed;

public final class TransportContext {
    public final String backendName;
    public final byte[] extras;

    public TransportContext(String backendName, byte[] extras) {
        this.backendName = backendName;
        this.extras = extras;
    }

    public static final class Builder {
        public String backendName;
        public byte[] extras;

        public Builder setBackendName(String backendName) {
            this.backendName = backendName;
            return this;
        }

        public TransportContext build() {
            // Checks only backendName; datatransport's AutoValue builder also requires a priority.
            if (backendName == null) {
                throw new IllegalStateException("Missing required properties: backendName");
            }
            return new TransportContext(backendName, extras);
        }
    }
}
