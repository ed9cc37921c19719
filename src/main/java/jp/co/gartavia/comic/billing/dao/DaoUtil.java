/*
 * Collects storage helpers for billing data: a per-package cache directory under external storage,
 * the default SharedPreferences, and string encryption. The static encrypt and decrypt share one
 * fixed AES key and use Base64 text, so whatever encrypt stores, decrypt reads back. isFirstBooted
 * and readFile both read stored text and pass it through decrypt.
 */
package jp.co.gartavia.comic.billing.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.volley.RequestQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.raltato.comic.util.Logger2;

public final class DaoUtil {
    private final RequestQueue requestQueue;
    public final File cacheDir;
    public final SharedPreferences preferences;
    private Context context;

    public DaoUtil(Context context) {
        File externalDir = Environment.getExternalStorageDirectory();

        File rootDir = new File(externalDir, ".dkh/");
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        requestQueue = ComicApplication.getRequestQueue();
        this.context = context;

        // The folder name is the first 30 hex characters of the SHA-256 of the package name, so
        // each package gets its own folder under ".dkh/". Nothing here creates the folder.
        String packageHash = sha256Hex(context.getPackageName())
                .substring(0, 30);
        cacheDir = new File(rootDir, packageHash);
    }

    private static final String AES_KEY = "PLACEHOLDER_KEY_";
    public static String encrypt(String origin) {
        // Any failure, from cipher setup to encryption, surfaces as an unchecked
        // IllegalStateException after the input is logged.
        SecretKey secretKey = new SecretKeySpec(AES_KEY.getBytes(), "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] bytes = cipher.doFinal(origin.getBytes());
            // decrypt decodes with the same Base64 flag, so a value passed through encrypt and
            // then decrypt comes back unchanged.
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            Logger2.e("  origin:" + origin);
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String baseEncrypted) {
        SecretKey secretKey = new SecretKeySpec(AES_KEY.getBytes(), "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] encrypted = Base64.decode(baseEncrypted, Base64.DEFAULT);
            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted);
        } catch (Exception e) {
            Logger2.e("  encrypted:" + baseEncrypted);
            throw new IllegalStateException(e);
        }
    }

    public final boolean isFirstBooted() {
        final String KEY_FIRST_BOOTED = "daoutilkey_first_booted";

        String encrypted = preferences.getString(KEY_FIRST_BOOTED, "");
        // A missing or empty value counts as false. Otherwise the decrypted text must equal
        // "true", ignoring case, to return true.
        if (TextUtils.isEmpty(encrypted)) {
            return false;
        }
        String length = decrypt(encrypted);
        return Boolean.parseBoolean(length);
    }

    private static String sha256Hex(String raw) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(raw.getBytes());
            byte[] digest = md.digest();

            StringBuilder hexStrBuilder = new StringBuilder();
            for (byte each : digest) {
                // Two lowercase hex digits per byte give 64 characters, so the constructor's
                // substring(0, 30) always stays in range.
                hexStrBuilder.append(String.format("%02x", each));
            }
            return hexStrBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger2.e(e.toString());
            throw new IllegalStateException("sha-1に対応していない端末");
        }
    }

    final String readFile(String childPath) {
        FileInputStream in = null;
        try {
            File cacheFile = new File(cacheDir, childPath);
            in = new FileInputStream(cacheFile);
            // The whole file is read as one block and decrypted. A missing file returns null, but
            // bad contents throw IllegalStateException from decrypt, because that is not an
            // IOException.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            String encrypted = new String(buffer);
            String decrypted = decrypt(encrypted);
            return decrypted;
        } catch (IOException e) {
            Log.d("DaoUtil", "ファイル読み込み失敗", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }
    }
}
