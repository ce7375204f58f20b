package com.netease.mpay.widget;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed encryption of stored and exchanged data: AES-GCM with a 128-bit key from SHA-256 of the
 * key bytes; the output is a 12-byte nonce followed by the sealed data.
 */
public class ByteCodec {
    private static final int NONCE = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] encode(byte[] data, byte[] key) {
        try {
            byte[] nonce = new byte[NONCE];
            RANDOM.nextBytes(nonce);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, nonce).doFinal(data);
            byte[] out = Arrays.copyOf(nonce, NONCE + sealed.length);
            System.arraycopy(sealed, 0, out, NONCE, sealed.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data encode sealed with this key; null for null, short, altered or other-key data. */
    public static byte[] decode(byte[] data, byte[] key) {
        if (data == null || key == null || data.length <= NONCE) {
            return null;
        }
        try {
            return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, NONCE)).doFinal(data, NONCE, data.length - NONCE);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public static byte[] encrypt(byte[] data, String key) {
        return encode(data, key.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decrypt(byte[] data, String key) {
        return key == null ? null : decode(data, key.getBytes(StandardCharsets.UTF_8));
    }

    private static Cipher cipher(int mode, byte[] key, byte[] nonce) throws GeneralSecurityException {
        byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 16);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, nonce));
        return cipher;
    }
}
