/*
 * Encrypts a string with AES under a key built from a fixed string and returns the ciphertext as
 * Base64 text, keeping no state between calls.
 */
package jp.co.gartavia.comic.content;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES暗号化ユーティリティ
 */
public final class AesCipher {
    /**
     * constructor
     */
    private AesCipher() {
    }

    /**
     * 暗号化
     * @param plainText 暗号化する文字列
     * @return 暗号化後文字列
     */
    public static String encrypt(final String plainText) {
        SecretKeySpec secretKey = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(),"AES");

        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // PKCS5 padding rounds the input up to whole 16-byte blocks, so a 5-byte string gives
            // 16 bytes of ciphertext and 24 Base64 characters. A null plainText throws inside the
            // try and leaves as IllegalStateException.
            byte[] cryptBytes = cipher.doFinal(plainText.getBytes());
            // Base64.DEFAULT wraps long output and ends it with a line break.
            return Base64.encodeToString(cryptBytes, Base64.DEFAULT);
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
