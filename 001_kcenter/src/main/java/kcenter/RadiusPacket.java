package kcenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Radius Packet (RFC 2866)
 *
 *  0                   1                   2                   3
 *  0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * |     Code      |  Identifier   |            Length             |
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * |                                                               |
 * |                         Authenticator                         |
 * |                                                               |
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * |  Attributes ...
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 */

public final class RadiusPacket {

    private byte[] buffer;
    private int size;
    private int code;
    private int identifier;
    private int length;
    private byte[] authenticator = null;
    private List attributes = null;
    private String secret;

    RadiusPacket(byte[] packet, int packetSize, String sharedSecret) {
        super();

        // Save the parameters.
        buffer = packet;
        size = packetSize;
        secret = sharedSecret;

        attributes = new ArrayList();
        attributes.clear();
    }

    public final boolean verify() {
        // Do we have a valid packet size ?
        if (size < 20) return false;
        // Extract the packet's code, id and length.
        code = buffer[0];
        // Is it an accounting request ?
        if (code != 4) return false;

        identifier = buffer[1];
        length = ((buffer[2] & 0xFF) << 8) + (buffer[3] & 0xFF);

        // Check and use the packet's length.
        if (length > size) return false;
        // Extract the authenticator.
        authenticator = new byte[16];
        for (int i = 0; i < 16; i++) authenticator[i] = buffer[i+4];

        // Extract TLVs
        int index = 20;
        int remaining = length - 20;
        while (remaining > 1) {
            int type = buffer[index++];
            int attributeLength = buffer[index++] & 0xFF;
            if (attributeLength >= 2 && attributeLength <= remaining) {
                byte[] bytes = new byte[attributeLength-2];
                for (int i = 0; i < attributeLength-2; i++) bytes[i] = buffer[index++];
                attributes.add(new TypedBytes((byte)type, (byte)attributeLength, bytes));
                remaining -= attributeLength;
            } else remaining = 0;
        }

        // If we have been provided with a shared secret, compute the authenticator and
        // compare it with the one in the packet.
        // First, we compute the authenticator field w/o the actual value and the secret.
        for (int i = 0; i < 16; i++) buffer[i+4] = 0;
        // Compute its hash value.
        byte[] tmp = HashUtil.md5Digest(secret, buffer, length);
        // If we have been able to compute the hash, compare it to the packet's authenticator.
        if (tmp != null) {
            for (int i = 0; i < 16; i++) {
                if (tmp[i] != authenticator[i]) return false;
            }
        }

        // Every test has passed - this packet is valid.
        return true;
    }

    public final byte[] buildResponse() {
        // Allocate the response field.
        byte[] response = new byte[20];
        // Copy the code. Set to 5 for Accounting-Response
        response[0] = 5;
        // Copy the identifier.
        response[1] = (byte)identifier;
        // Copy the size.
        response[2] = (0 >> 8) & 0xFF;
        response[3] = 20 & 0xFF;
        // Copy the authenticator.
        System.arraycopy(authenticator, 0, response, 4, 16);
        // Compute the hash, if a secret has been provided.
        byte[] digest = HashUtil.md5Digest(secret, response, 20);
        if (digest != null) System.arraycopy(digest, 0, response, 4, 16);
        // Return the response.
        return response;
    }

    /**
     * Returns the value of a given attribute, if included in the
     * packet.
     * @param type The attribute's type code.
     * @return The attribute's value, or <code>null</code> if not
     * found.
     */
    public final byte[] getAttribute(int type) {

        for (Object obj: attributes) {
            // Do we have a valid entry ?
            TypedBytes value = (TypedBytes)obj;
            // Does it have the right type ?
            if (value.getType() == type) return value.getValue();
        }
        // If we are here, we didn't find the attribute - return null.
        return null;
    }
}
