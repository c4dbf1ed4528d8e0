// Stand-in for OkHttp's Http2Connection as a stream reset uses it: the frame writer, and closing the connection.
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public class StreamConnection {
    public final Writer writer;
    public final Closeable socket;

    public StreamConnection(Writer writer, Closeable socket) {
        this.writer = writer;
        this.socket = socket;
    }

    // Closes the whole connection (the codes say why; the stand-in has no frames left to send them in).
    public void closeStream(int connectionCode, int streamCode) throws IOException {
        // OkHttp first sends GOAWAY and closes its frame writer; this stub only closes the socket.
        socket.close();
    }

    // Writes RST_STREAM frames.
    public interface Writer {
        void write(int streamId, int errorCode) throws IOException;
    }
}
