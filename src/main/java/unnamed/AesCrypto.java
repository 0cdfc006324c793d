/*
 * Decrypts bytes with AES: decrypt turns a password into a 16-byte key through deriveKey, then
 * decryptAes runs an ECB cipher with PKCS7 padding, taken from the provider registered as "BC".
 */
package unnamed;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    // The key is the first 16 bytes of the password followed by a fixed salt
    static byte[] deriveKey(String password) throws Exception {
        String salted = password + "KEY_SALT_PLACEHOLDER";
        byte[] saltedBytes = salted.getBytes("utf-8");
        byte[] passwordBytes = new byte[16];
        // Only the first 16 UTF-8 bytes of the salted string are kept, giving a 128-bit key; if
        // the salted string encodes to fewer than 16 bytes, arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(saltedBytes, 0, passwordBytes, 0, passwordBytes.length);
        return passwordBytes;
    }

    public static byte[] decrypt(String password, byte[] data) throws Exception {
        byte[] key = deriveKey(password);
        return decryptAes(key, data);
    }

    private static byte[] decryptAes(byte[] key, byte[] data) throws Exception {

        Key k = new SecretKeySpec(key, "AES");
        // getInstance throws NoSuchProviderException unless a provider named "BC" has been
        // registered.
        Cipher encryptCipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
        encryptCipher.init(Cipher.DECRYPT_MODE, k);
        byte[] plain = encryptCipher.doFinal(data);
        return plain;
    }
}
