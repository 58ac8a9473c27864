/*
 * Turns a string into Base64 ciphertext with AES, using a lazily created singleton that holds no
 * state.
 */
package il.co.calrivia.meshulam.base;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {

    private static Encryptor instance;

    private Encryptor() {
    }

    public static Encryptor getInstance() {
        if (instance == null)
            instance = new Encryptor();

        return instance;
    }

    /**
     * Each call builds its own Cipher, encodes value as UTF-8, encrypts it with PKCS5 padding and
     * returns the bytes as Base64 without line breaks. A null value throws before any output, and
     * every cipher failure reaches the caller as a checked exception.
     */
    public String encrypt(String value) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec("AES_KEY_16_BYTES".getBytes("UTF-8"), "AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);

        return Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
