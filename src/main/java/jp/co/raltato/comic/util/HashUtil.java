/*
 * Static helpers for a SHA-256 hex digest and for AES decryption of a Base64 web-link parameter.
 * Both wrap checked failures in IllegalStateException, so callers only see unchecked exceptions.
 */
package jp.co.raltato.comic.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * ハッシュ・復号ユーティリティ
 */
public final class HashUtil {

    private HashUtil() {
    }

    /**
     * UTF-8 の文字列の SHA-256 を小文字の16進で返す。
     */
    public static String sha256Hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x writes each signed byte as two lowercase hex digits, e.g. byte -1 becomes
                // "ff". So the 32 digest bytes give a 64-character string.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Web リンクのパラメータ (AesCipher.encrypt で暗号化し Base64 にしたもの) を復号する。
     */
    public static String decode(String encoded) {
        SecretKeySpec secretKey = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // Base64.DEFAULT decoding, then ECB decryption with PKCS5 padding removed, then a
            // String built with the platform default charset.
            return new String(cipher.doFinal(Base64.decode(encoded, Base64.DEFAULT)));
        } catch (Exception e) {
            // Only the exception text is kept, not the cause, so bad Base64, bad padding and key
            // errors all surface as the same type.
            throw new IllegalStateException(e.toString());
        }
    }
}
