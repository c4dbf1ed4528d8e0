/*
 * Answers an OkHttp proxy challenge with an HTTP Digest Proxy-Authorization header. The
 * constructor gets one MD5 digest and a client nonce, the hex MD5 of the creation time, and both
 * are reused for every challenge. authenticate parses the Proxy-Authenticate header into a
 * key/value map, picks the method and URI to sign, builds HA1 and HA2 through md5Hex, combines
 * them with the nonce into the response digest, and returns a copy of the request carrying the
 * header.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public final class DigestAuthenticator implements Authenticator {
    /**
     * Maps a nibble value from 0 to 15 to its lowercase hex digit.
     */
    public static final char[] HEX_CHARS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    public MessageDigest md5 = null;
    public String cnonce = null;
    public final String username;
    public final String password;

    public DigestAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;

        try {
            this.md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Cannot find MD5 MessageDigest");
        }

        // Computed once per instance, so every header this instance builds sends the same cnonce,
        // with nc fixed at 00000001.
        this.cnonce = md5Hex(String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Hashes the ISO-8859-1 bytes of the string and writes each of the 16 digest bytes as two hex
     * digits, high nibble first; for byte 0xA5 (signed -91), (-91 & 240) >> 4 = 10 gives 'a' and
     * -91 & 15 = 5 gives '5'. Returns null if the encoding is unsupported or the digest is not 16
     * bytes.
     */
    public final String md5Hex(String string) {
        String hex = null;

        try {
            byte[] bytes = this.md5.digest(string.getBytes("ISO-8859-1"));

            if (bytes.length == 16) {
                char[] chars = new char[32];

                for (int i = 0; i < 16; ++i) {
                    chars[i * 2] = HEX_CHARS[(bytes[i] & 240) >> 4];
                    chars[i * 2 + 1] = HEX_CHARS[bytes[i] & 15];
                }

                hex = new String(chars);
            }
        } catch (UnsupportedEncodingException ignored) {
        }

        return hex;
    }

    @Override
    public final Request authenticate(Route route, Response response) {
        // The realm comes from OkHttp's parsed first challenge; an empty challenge list throws
        // IndexOutOfBoundsException.
        String realm = response.challenges().get(0).authParams().get("realm");
        String header = response.header("Proxy-Authenticate");
        HashMap<String, String> authParams = new HashMap<>();

        // Drops the scheme token and the space after it, then splits at commas followed by
        // whitespace; for example Digest realm="r", nonce="n" gives the parts realm="r" and
        // nonce="n".
        String headerParts[] = header.replaceFirst("^\\S+\\s+", "").split(",\\s+");
        for (String headerPart : headerParts) {
            // Splitting at the first '=' only keeps any '=' inside a value, as in padded base64
            // nonces; parts with no '=' are skipped.
            String headerKeyValue[] = headerPart.trim().split("=", 2);

            if (headerKeyValue.length > 1) {
                String key = headerKeyValue[0];
                String value = headerKeyValue[1];
                // One leading and one trailing quote are each removed if present, so unquoted
                // values such as algorithm=MD5 pass unchanged.
                if (value.charAt(0) == '"') {
                    value = value.substring(1);
                }
                if (value.charAt(value.length() - 1) == '"') {
                    value = value.substring(0, value.length() - 1);
                }

                authParams.put(key, value);
            }
        }

        String httpMethod = null;
        String httpUri = null;

        // determine whether we are establishing tunneling connection or not
        boolean isTunnelingConnection = route.requiresTunnel();
        Request request = response.request();
        // A tunnel is signed as CONNECT with host:port as the URI; an ordinary request is signed
        // with its own method and the URL path, without the query.
        if (isTunnelingConnection) {
            httpUri = request.url().host() + ":" + request.url().port();
            httpMethod = "CONNECT";
        } else {
            httpMethod = request.method();
            httpUri = request.url().uri().getPath();
        }

        String qop = authParams.get("qop"); // quality of protection
        boolean useQop = false;

        // qop may offer several options, such as auth,auth-int; only when a comma-split token
        // equals auth is it chosen, stored as auth and used in the response.
        if (qop != null && !qop.isEmpty()) {
            String qops[] = qop.split(",");
            if (Arrays.asList(qops).contains("auth")) {
                authParams.put("qop", "auth");
                useQop = true;
            }
        }

        // calculate HA1 according to algorithm
        String algorithm = authParams.get("algorithm");
        String HA1 = null;

        // With MD5-sess, HA1 = MD5(MD5(user:realm:password):nonce:cnonce); for any other or
        // missing algorithm, HA1 = MD5(user:realm:password).
        if (algorithm != null && algorithm.equals("MD5-sess")) {
            HA1 = md5Hex(md5Hex(username + ":" + realm + ":" + password) + ":" + authParams.get("nonce") + ":" + cnonce);
        } else {
            HA1 = md5Hex(username + ":" + realm + ":" + password);
        }

        String HA2 = md5Hex(httpMethod + ":" + httpUri);
        String responseDigest = null;

        // With qop the digest is MD5(HA1:nonce:00000001:cnonce:auth:HA2); without it,
        // MD5(HA1:nonce:HA2).
        if (useQop) {
            responseDigest = md5Hex(HA1 + ":" + authParams.get("nonce") + ":00000001:" + cnonce + ":" + authParams.get("qop") + ":" + HA2);
        } else {
            responseDigest = md5Hex(HA1 + ":" + authParams.get("nonce") + ":" + HA2);
        }

        // qop and nc are written unquoted and every other value quoted; cnonce and nc appear only
        // with qop, and opaque is echoed only when the challenge carried one.
        StringBuilder digestResponse = new StringBuilder("Digest ");
        digestResponse.append("username=" + "\"" + username + "\"");
        digestResponse.append(", realm=" + "\"" + realm + "\"");
        digestResponse.append(", nonce=" + "\"" + authParams.get("nonce") + "\"");
        if (useQop) {
            digestResponse.append(", qop=" + authParams.get("qop"));
            digestResponse.append(", nc=00000001");
            digestResponse.append(", cnonce=" + "\"" + cnonce + "\"");
        }
        if (algorithm != null) {
            digestResponse.append(", algorithm=" + "\"" + algorithm + "\"");
        }
        digestResponse.append(", uri=" + "\"" + httpUri + "\"");
        digestResponse.append(", response=" + "\"" + responseDigest + "\"");
        if (authParams.get("opaque") != null) {
            digestResponse.append(", opaque=" + "\"" + authParams.get("opaque") + "\"");
        }

        // The copy replaces any earlier Proxy-Authorization value, and OkHttp sends this returned
        // request as its retry.
        Request.Builder builder = request.newBuilder();
        builder.header("Proxy-Authorization", digestResponse.toString());
        return builder.build();
    }
}
