// Stand-in for okio's BufferedSource as URLFetcher reads a body: wraps the served okio.BufferedSource.
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

import okio.BufferedSource;

public final class ByteSource implements Closeable {
    public final BufferedSource source;

    public ByteSource(BufferedSource source) {
        this.source = source;
    }

    public String readString(Charset charset) {
        try {
            return source.readString(charset);
        } catch (IOException e) {
            // Wrapped unchecked here; okio throws the IOException itself.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
