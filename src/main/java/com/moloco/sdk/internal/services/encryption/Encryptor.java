/*
 * Defines encryption of bytes and strings, with a shared factory that hands out the default
 * implementation. Each method declares the checked key, cipher and padding exceptions from
 * java.security and javax.crypto, so callers must catch or propagate them.
 */
package com.moloco.sdk.internal.services.encryption;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface Encryptor {
    public static final EncryptorFactory FACTORY = EncryptorFactory.INSTANCE;

    byte[] encryptBytes(byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    byte[] encryptString(String str) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    public static final class EncryptorFactory {
        public static final EncryptorFactory INSTANCE = new EncryptorFactory();

        /**
         * Builds a new DefaultEncryptor on every call and caches nothing, so a caller that wants
         * to reuse one instance must keep it.
         */
        public final Encryptor create() {
            return new DefaultEncryptor();
        }
    }
}
