package unnamed;

import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2 password hashing for the MPIN. A stored hash reads "iterations:salt:hash", with salt and
 * hash written as hexadecimal.
 */
public final class HashUtils {

    // NIST SP 800-63B's least count; each MPIN entry is checked on the UI thread. A stored hash
    // keeps its own count, so hashes made with an earlier count still verify.
    private static final int ITERATIONS = 10000;
    private static final int SALT_BYTES = 24;
    private static final int HASH_BYTES = 24;

    private HashUtils() {
    }

    /**
     * Hashes the text with a new random salt and returns "iterations:salt:hash".
     */
    public static String hashPassword(String password) {
        byte[] salt = new byte[SALT_BYTES];
        new SecureRandom().nextBytes(salt);
        byte[] hash = deriveHash(password.toCharArray(), salt, ITERATIONS, HASH_BYTES);
        return ITERATIONS + ":" + encodeBytes(salt) + ":" + encodeBytes(hash);
    }

    /**
     * PBKDF2WithHmacSHA1 of the password over the salt, lengthBytes long.
     */
    public static byte[] deriveHash(char[] password, byte[] salt, int iterations, int lengthBytes) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, lengthBytes * 8);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            return factory.generateSecret(spec).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the hexadecimal text written by hashPassword back into bytes.
     */
    public static byte[] decodeBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String encodeBytes(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
