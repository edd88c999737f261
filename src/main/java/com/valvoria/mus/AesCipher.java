/*
 * Encrypts text and decrypts hex text with AES in CBC mode with PKCS5 padding, using a fixed key
 * and a fixed IV. encrypt returns raw bytes, and toHex turns them into the lowercase hex that
 * decrypt reads back. Every call builds a fresh Cipher through cipher(mode), so no cipher state
 * carries over between calls.
 */
package com.valvoria.mus;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The token protocol's cipher: AES/CBC/PKCS5 with the key the app shares with its backend, sent
 * as hex. decrypt throws on anything that is not such hex text.
 */
public class AesCipher {

    /**
     * AES accepts only keys of 16, 24 or 32 bytes, and CBC needs a 16-byte IV, so any change to
     * these arrays must keep those lengths or init throws.
     */
    private static final byte[] KEY = "mus.token.key.16".getBytes();
    private static final byte[] IV = "mus.token.iv.016".getBytes();

    public byte[] encrypt(String text) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
    }

    public byte[] decrypt(String hex) throws Exception {
        // Two hex digits make one byte, so an empty or odd-length string is rejected before any
        // parsing; "abc" throws here.
        if (hex.isEmpty() || hex.length() % 2 != 0) {
            throw new IllegalArgumentException(hex);
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Character.digit returns -1 for anything that is not a hex digit, in either case, so
            // "0G" fails the check below.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException(hex);
            }
            // The high nibble is shifted up and ORed with the low one: "a5" gives 10<<4 | 5 = 165,
            // stored as the byte -91.
            data[i] = (byte) ((high << 4) | low);
        }
        return cipher(Cipher.DECRYPT_MODE).doFinal(data);
    }

    public static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xff keeps negative bytes at two digits: -91 prints as "a5", not as a
            // sign-extended value.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
