package multiview;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES on single 8-byte blocks (ECB, no padding). The key is the first 8 bytes of the given array with
 * the bits of each byte reversed, as VNC authentication expects.
 */
public final class DesCipher {
    private final SecretKeySpec key;

    public DesCipher(final byte[] key) {
        final byte[] reversed = new byte[8];
        for (int i = 0; i < 8; ++i) {
            reversed[i] = (byte)(Integer.reverse(key[i] & 0xFF) >>> 24);
        }
        this.key = new SecretKeySpec(reversed, "DES");
    }

    public void encrypt(final byte[] in, final int inOff, final byte[] out, final int outOff) {
        this.crypt(Cipher.ENCRYPT_MODE, in, inOff, out, outOff);
    }

    public void decrypt(final byte[] in, final byte[] out) {
        this.crypt(Cipher.DECRYPT_MODE, in, 0, out, 0);
    }

    private void crypt(final int mode, final byte[] in, final int inOff, final byte[] out, final int outOff) {
        try {
            final Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(mode, this.key);
            cipher.doFinal(in, inOff, 8, out, outOff);
        }
        catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
