// Stand-in for datatransport's TransportFactoryImpl: the encodings, context and runtime a factory's transports use.
package unnamed;

import java.util.Set;

public final class TransportFactoryImpl {
    public final Set supportedEncodings;
    public final TransportContext transportContext;
    public final CctTransportFactory runtime;

    public TransportFactoryImpl(Set supportedEncodings, TransportContext transportContext, CctTransportFactory runtime) {
        this.supportedEncodings = supportedEncodings;
        this.transportContext = transportContext;
        this.runtime = runtime;
    }
}
