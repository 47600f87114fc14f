/*
 * Holds a pair of AES/CBC ciphers with PKCS5 padding, built once from a secret key read out of a
 * JCEKS key store bundled as a resource, and uses them to turn strings into Base64 ciphertext and
 * back. Both ciphers get the same key and fixed IV, so text from encrypt comes back unchanged
 * through decrypt. A failure during setup leaves both ciphers null, and encrypt and decrypt then
 * return null rather than throw. The static helpers look up a product name in
 * DeviceMessage.KNOWN_DEVICES and map it to request paths, form actions and upload targets,
 * returning null for unknown products.
 */
package kcenter;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;

public class CryptoHelper
{

    /**
     * Initialised once in the constructor. Each doFinal call resets the cipher to the same key and
     * IV, so every string is processed from a fresh start. Null means setup failed.
     */
    private Cipher encryptor;
    private Cipher decryptor;

    public CryptoHelper()
    {

        // If the key store cannot be read, key is null, so init below throws and the catch leaves
        // both ciphers null.
        SecretKey key = loadKey("KEYSTORE_PASSWORD_PLACEHOLDER", true);
        // Sixteen bytes, the AES block size that CBC requires for its IV.
        byte IV[] =
        {
            9, 49, 127, 41, 95, 25, 34, 34, 28, 31, 
            2, 120, 34, 77, 30, 112
        };
        IvParameterSpec ivSpec = new IvParameterSpec(IV);
        try
        {
            encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptor.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            decryptor.init(Cipher.DECRYPT_MODE, key, ivSpec);
        }
        catch(Exception ex)
        {
            // Any setup error, such as an unknown algorithm or a null or bad key, is only logged.
            // Nulling both fields makes encrypt and decrypt fall back to returning null.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.toString());
            encryptor = null;
            decryptor = null;
        }
    }

    /**
     * Reads the entry named "SecretKey" from the prcenter.ks resource, using the same password for
     * the store and the entry. If the resource is missing, the password is wrong or the entry is
     * not a secret-key entry, the error is logged and null is returned.
     */
    private SecretKey loadKey(String storePassword, boolean SecretKey)
    {
        SecretKey secretKey = null;
        InputStream fis = null;
        try
        {

            KeyStore keyStore = KeyStore.getInstance("JCEKS");
            // A relative resource name is resolved against KCenterView's package, so the store
            // must sit beside that class.
            fis = KCenterView.class.getResourceAsStream("prcenter.ks");
            keyStore.load(fis, storePassword.toCharArray());
            KeyStore.SecretKeyEntry skEntry;
            skEntry = (KeyStore.SecretKeyEntry)keyStore.getEntry("SecretKey", new KeyStore.PasswordProtection(storePassword.toCharArray()));
            SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            secretKey = skEntry.getSecretKey();
        }
        catch(Exception ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.toString());
        }
        // The stream is closed outside the try, so it is released whether or not loading
        // succeeded.
        if(fis != null)
        {
            try
            {
                fis.close();
            }
            catch(IOException ex)
            {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.toString());
            }
        }
        return secretKey;
    }

    /**
     * Encodes the string as UTF-8, encrypts it and returns the ciphertext as Base64 text. Returns
     * null if setup failed or the cipher reports an error. A null argument throws
     * NullPointerException, which none of the catches handle.
     */
    public final String encrypt(String s)
    {
        try
        {
            if(encryptor == null)
            {
                return null;
            } else
            {
                byte bytesToEncrypt[] = s.getBytes("UTF8");
                // PKCS5 padding always adds 1 to 16 bytes. A 5-byte input gives 16 bytes of
                // ciphertext, and a 16-byte input gives 32.
                byte encryptedVal[] = encryptor.doFinal(bytesToEncrypt);
                return new String(Base64Encoder.encode(encryptedVal));
            }
        }
        catch(IllegalBlockSizeException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.toString());
        }
        catch(BadPaddingException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.toString());
        }
        catch(UnsupportedEncodingException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.toString());
        }
        return null;
    }

    /**
     * Reverses encrypt: decodes the Base64 text, decrypts it with the same key and IV, and reads
     * the bytes as UTF-8. Input whose length or padding does not fit fails inside doFinal and
     * yields null.
     */
    public final String decrypt(String s)
    {
        try
        {
            if(decryptor == null)
            {
                return null;
            } else
            {
                byte decodedValue[] = Base64Encoder.decode(s);
                byte decryptedValue[] = decryptor.doFinal(decodedValue);
                return new String(decryptedValue, "UTF8");
            }
        }
        catch(IllegalBlockSizeException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.toString());
        }
        catch(BadPaddingException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.toString());
        }
        catch(UnsupportedEncodingException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.toString());
        }
        return null;
    }

    /**
     * Matches an exact product name and requires the version to start with that device's value.
     * For example, "klev2-1.0" matches the entry valued "klev2". "klev" fails the length test
     * first, so substring is never called with an end past the string.
     */
    static String getSoftUpgradeUrl(String productName, String versionString)
    {
        for(int i = 0; i < DeviceMessage.KNOWN_DEVICES.length; i++)
        {
            if(productName.equals(DeviceMessage.KNOWN_DEVICES[i].name))
            {
                String deviceVersion = DeviceMessage.KNOWN_DEVICES[i].value;
                if(versionString.length() >= deviceVersion.length() && versionString.substring(0, deviceVersion.length()).equals(deviceVersion))
                {
                    return "/goform/setUpgradeSoft";
                }
            }
        }

        return null;
    }

    /**
     * Uses the same prefix test as getSoftUpgradeUrl. A version of exactly "kvmfirm" on a known
     * product selects the firmware target instead. The prefix check runs first, so it wins when
     * both could apply.
     */
    static String getUploadTarget(String productName, String versionString)
    {
        for(int i = 0; i < DeviceMessage.KNOWN_DEVICES.length; i++)
        {
            if(productName.equals(DeviceMessage.KNOWN_DEVICES[i].name))
            {
                String deviceVersion = DeviceMessage.KNOWN_DEVICES[i].value;
                if(versionString.length() >= deviceVersion.length() && versionString.substring(0, deviceVersion.length()).equals(deviceVersion))
                {
                    return "UploadSoft";
                }
                if(versionString.equals("kvmfirm"))
                {
                    return "UploadFirm";
                }
            }
        }

        return null;
    }

    /**
     * The match is exact and case-sensitive against each entry's name. A null productName throws
     * NullPointerException.
     */
    static Boolean isKnownDevice(String productName)
    {
        for(int i = 0; i < DeviceMessage.KNOWN_DEVICES.length; i++)
        {
            if(productName.equals(DeviceMessage.KNOWN_DEVICES[i].name))
            {
                return Boolean.valueOf(true);
            }
        }

        return Boolean.valueOf(false);
    }

    /**
     * This getter and the action getters below return a fixed string for any known product and
     * null otherwise, so callers must check for null before building a request.
     */
    static String getConfigUrl(String productName)
    {
        if(isKnownDevice(productName).booleanValue())
        {
            return "/goform/setUpgradeConf";
        } else
        {
            return null;
        }
    }

    static String getApplyAction(String productName)
    {
        if(isKnownDevice(productName).booleanValue())
        {
            return "apply";
        } else
        {
            return null;
        }
    }

    static String getBackupAction(String productName)
    {
        if(isKnownDevice(productName).booleanValue())
        {
            return "backup";
        } else
        {
            return null;
        }
    }

    static String getUploadAction(String productName)
    {
        if(isKnownDevice(productName).booleanValue())
        {
            return "upload";
        } else
        {
            return null;
        }
    }

    static String getKconfigAction(String productName)
    {
        if(isKnownDevice(productName).booleanValue())
        {
            return "kconfig";
        } else
        {
            return null;
        }
    }
}
