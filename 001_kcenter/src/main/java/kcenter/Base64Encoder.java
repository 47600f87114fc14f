package kcenter;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 for the encrypted settings and the HTTP Basic credentials.
 */
final class Base64Encoder {

    private Base64Encoder() {
    }

    static byte[] encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    // One line, as an HTTP header needs; null (a failed decrypt) gives "".
    static String encode(String text) {
        return text == null ? "" : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    // Line breaks are tolerated; null (a missing element) gives no bytes.
    static byte[] decode(String text) {
        return text == null ? new byte[0] : Base64.getMimeDecoder().decode(text);
    }
}
