/*
 * Encrypts a string with a caller-supplied secret key under a fresh random IV and returns both
 * values as Base64 text. The cipher setup is delegated to AesCipherFactory, and the caller must
 * keep the IV to decrypt later.
 */
package app.core;

import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class AesEncryptor {
    /**
     * Encrypt <param>plainTextString</param> with the given key.
     *
     * @return a pair of (iv, encryptedText), both strings are encoded in base64 format.
     */
    public static Pair<String, String> encrypt(SecretKey secretKey, String plainTextString) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        SecureRandom random = new SecureRandom();

        // A new 12-byte IV is drawn for every call, so encrypting the same text twice gives
        // different output.
        byte[] iv = random.generateSeed(12);

        Cipher encryptCipher = AesCipherFactory.create(Cipher.ENCRYPT_MODE, iv, secretKey);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Plaintext bytes are written through the cipher stream into an in-memory buffer.
        CipherOutputStream cos = new CipherOutputStream(os, encryptCipher);
        byte[] bytes = plainTextString.getBytes("UTF-8");
        cos.write(bytes);
        // Closing the cipher stream finalizes the cipher, so the last block is written to os;
        // reading os before this would miss bytes.
        cos.close();

        byte[] cipherText = os.toByteArray();
        os.close();

        // Base64.DEFAULT wraps long output with line breaks and ends with a newline.
        String encryptedText = Base64.encodeToString(cipherText, Base64.DEFAULT);

        return new Pair<>(Base64.encodeToString(iv, Base64.DEFAULT), encryptedText);
    }
}
