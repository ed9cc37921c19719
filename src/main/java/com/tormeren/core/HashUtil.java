/*
 * Turns a string into its SHA-256 digest, written as 64 lowercase hex characters.
 */
package com.tormeren.core;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public final class HashUtil {
    private HashUtil() {
    }

    /**
     * Hex SHA-256 of the UTF-8 bytes; null when no digest is available.
     */
    public static String hash(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned, so -1 prints as ff, and %02x pads, so
                // 10 prints as 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
