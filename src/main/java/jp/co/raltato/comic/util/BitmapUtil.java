/*
 * Reads files and streams into byte arrays and encrypts bytes with AES. It can also decrypt AES
 * bytes and decode the plaintext into a Bitmap. Callers pass the key as a String, and keySpec
 * turns the string's bytes directly into the AES key. encrypt and decodeWithSampleSize both use
 * the same "AES" transformation, so bytes produced by one can be read back by the other with the
 * same string. androidId builds a 16-character device string and caches it in a static field after
 * the first call.
 */
package jp.co.raltato.comic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * ビットマップユーティリティクラス。
 */
public final class BitmapUtil {

    /**
     * Caches the result of androidId(Context) for the life of the process. While it is null, the
     * next call fetches and normalizes the value.
     */
    private static String androidId;

    /**
     * フラットファイルをバイト配列として取得します。
     *
     * @param file ファイル
     * @return バイト配列として読み込んだフラットファイル。
     * @throws IOException 入出力例外。
     */
    public static byte[] readFile(File file) throws IOException {
        // The stream is opened inside the try, so finally can close it even when readStream
        // throws. The null check covers the case where the FileInputStream constructor itself
        // failed.
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readStream(in);
        } finally {
            if (in != null) {
                try {
                    // A failure to close is ignored. The bytes already read are still returned,
                    // and an IOException from reading still propagates.
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * バイト配列として読み込んだストリームを返します。
     *
     * @param in インプットストリーム
     * @return バイト配列として読み込んだストリーム。
     * @throws IOException 入出力例外。
     */
    public static byte[] readStream(InputStream in) throws IOException {
        // Copies the whole stream into memory, in chunks of at most 1024 bytes, until read returns
        // -1. For example, 2500 bytes could arrive as 1024, 1024 and 452. The stream is not closed
        // here, so the caller owns it.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    /**
     * Android ID を16文字に揃えて取得します。16文字より長い場合は先頭16文字、短い場合は先頭を 0 で埋めます。
     *
     * @param context コンテキスト
     * @return 16文字の Android ID
     */
    public static String androidId(Context context) {
        // After the first successful call, the cached value is returned, and the context argument
        // is not consulted again.
        if (androidId != null) {
            return androidId;
        }

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Normalizes the value to exactly 16 characters. A 20-character value keeps its first 16.
        // A 3-character value "abc" becomes "0000000000000abc". A 16-character value is left
        // unchanged.
        if (16 < androidId.length()) {
            androidId = androidId.substring(0, 16);
        } else {
            while (androidId.length() < 16) {
                androidId = "0".concat(androidId);
            }
        }
        // Assigns the static cache, which the local variable of the same name shadows.
        BitmapUtil.androidId = androidId;

        return androidId;
    }

    /**
     * AES方式で指定文字列のデータを暗号化し、バイト配列として取得します。
     *
     * @param array         暗号化するデータ
     * @param encryptString 暗号化に使用する文字列（16byte）
     * @return 暗号化したデータ。
     * @throws InvalidKeyException                キー例外。
     * @throws InvalidAlgorithmParameterException アルゴリズム例外。
     * @throws NoSuchAlgorithmException           アルゴリズム例外。
     * @throws NoSuchPaddingException             ペディング例外。
     * @throws IllegalBlockSizeException          サイズ例外。
     * @throws BadPaddingException                ペディング例外。
     */
    public static byte[] encrypt(byte[] array, String encryptString)
            throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        // The transformation name gives only the algorithm, so the provider supplies the default
        // mode and padding. decodeWithSampleSize uses the same string so that it can reverse this
        // output.
        final Cipher cipher = Cipher.getInstance("AES");
        final SecretKeySpec keySpec = keySpec(encryptString);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return cipher.doFinal(array);
    }

    /**
     * バイト配列データをビットマップに変換します。バイト配列データはAES暗号方式で暗号化されているものとして、復号化処理を行います。
     * サンプルサイズは 1 で decode します。
     *
     * @param array         画像のバイト配列データ
     * @param encryptString 暗号化、復号化に使用する文字列
     * @return デコードしたビットマップ
     * @throws NoSuchAlgorithmException           アルゴリズム例外。
     * @throws NoSuchPaddingException             ペディング例外。
     * @throws InvalidKeyException                キー例外。
     * @throws InvalidAlgorithmParameterException アルゴリズム例外。
     * @throws IllegalBlockSizeException          サイズ例外。
     * @throws BadPaddingException                ペディング例外。
     */
    public static Bitmap decode(byte[] array, String encryptString)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // A sample size of 1 decodes at full resolution.
        return decodeWithSampleSize(array, encryptString, 1);
    }

    /**
     * バイト配列データをビットマップに変換します。バイト配列データはAES暗号方式で暗号化されているものとして、復号化処理を行います。
     * データが null の場合は null を返します。
     *
     * @param array         画像のバイト配列データ
     * @param encryptString 暗号化、復号化に使用する文字列。
     * @param sampleSize    サンプル画像を取得するサイズ。詳細は {@link BitmapFactory.Options#inSampleSize} を参照のこと。
     * @return デコードしたビットマップ
     * @throws NoSuchAlgorithmException           アルゴリズム例外。
     * @throws NoSuchPaddingException             ペディング例外。
     * @throws InvalidKeyException                キー例外。
     * @throws InvalidAlgorithmParameterException アルゴリズム例外。
     * @throws IllegalBlockSizeException          サイズ例外。
     * @throws BadPaddingException                ペディング例外。
     */
    public static Bitmap decodeWithSampleSize(byte[] array, String encryptString, int sampleSize)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // A null array returns null before any cipher work happens. An empty array still goes
        // through decryption.
        if (array == null) {
            return null;
        }

        Cipher cipher = Cipher.getInstance("AES");
        SecretKeySpec keySpec = keySpec(encryptString);
        cipher.init(Cipher.DECRYPT_MODE, keySpec);

        // Decrypting with a key that differs from the one used for encryption usually fails here,
        // with BadPaddingException, before any image decoding happens.
        byte[] data = cipher.doFinal(array);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 decodes at half the width and half the height, which is a quarter of the
        // pixels. Values of 1 or less decode at full size.
        options.inSampleSize = sampleSize;

        // BitmapFactory returns null, rather than throwing, when the decrypted bytes are not an
        // image it can decode.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return bitmap;
    }

    /**
     * 指定文字列で AES 暗号方式のキーを生成します。
     */
    private static SecretKeySpec keySpec(String encryptString) {
        // The key is the raw byte encoding of the string. AES accepts only 16-, 24- or 32-byte
        // keys, so a 16-character ASCII string gives an AES-128 key, and any other length makes
        // cipher.init throw InvalidKeyException.
        return new SecretKeySpec(encryptString.getBytes(), "AES");
    }
}
