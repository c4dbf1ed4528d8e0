// Stand-in for OkHttp's internal Util as URLFetcher calls it: UTF-8, empty bytes, the byte-order-mark charset check, quiet close and the timeout check.
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

public final class HttpUtils {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    public static final byte[] EMPTY_BYTES = new byte[0];

    private static final ByteString UTF_8_BOM = ByteString.decodeHex("efbbbf");
    private static final ByteString UTF_16_BE_BOM = ByteString.decodeHex("feff");
    private static final ByteString UTF_16_LE_BOM = ByteString.decodeHex("fffe");
    private static final ByteString UTF_32_BE_BOM = ByteString.decodeHex("0000feff");
    private static final ByteString UTF_32_LE_BOM = ByteString.decodeHex("fffe0000");

    // A byte-order mark at the start of the body decides the charset and is skipped; without one
    // the given charset stays.
    public static Charset detectCharset(ByteSource byteSource, Charset charset) {
        okio.BufferedSource source = byteSource.source;
        try {
            if (source.rangeEquals(0, UTF_8_BOM)) {
                source.skip(UTF_8_BOM.size());
                return UTF_8;
            }
            if (source.rangeEquals(0, UTF_32_LE_BOM)) {
                source.skip(UTF_32_LE_BOM.size());
                return Charset.forName("UTF-32LE");
            }
            if (source.rangeEquals(0, UTF_32_BE_BOM)) {
                source.skip(UTF_32_BE_BOM.size());
                return Charset.forName("UTF-32BE");
            }
            if (source.rangeEquals(0, UTF_16_BE_BOM)) {
                source.skip(UTF_16_BE_BOM.size());
                return StandardCharsets.UTF_16BE;
            }
            if (source.rangeEquals(0, UTF_16_LE_BOM)) {
                source.skip(UTF_16_LE_BOM.size());
                return StandardCharsets.UTF_16LE;
            }
        } catch (IOException e) {
            // A read failure comes out as UncheckedIOException here, while OkHttp's
            // Util.bomAwareCharset declares and throws the IOException itself.
            throw new java.io.UncheckedIOException(e);
        }
        return charset;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    // The duration in milliseconds; negative, too large, or rounding to 0 from a positive value
    // is refused.
    public static int durationMillis(long duration, TimeUnit unit) {
        if (duration < 0) {
            // The messages always say timeout here, while OkHttp's Util.checkDuration takes the
            // setting's name and puts it in each message.
            throw new IllegalArgumentException("timeout < 0");
        }
        if (unit == null) {
            throw new NullPointerException("unit == null");
        }
        long millis = unit.toMillis(duration);
        if (millis > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("timeout too large.");
        }
        if (millis == 0 && duration > 0) {
            throw new IllegalArgumentException("timeout too small.");
        }
        return (int) millis;
    }
}
