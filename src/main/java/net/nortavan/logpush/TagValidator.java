/*
 * Static checks for tag names and values, each returning a ValidateResult. An invalid name gives a
 * fatal result, while an overlong value is shortened and returned with a warning.
 */
package net.nortavan.logpush;

import java.util.regex.Pattern;

import lombok.NonNull;

/**
 * タグ名・バリューをバリデートするクラス
 */
final class TagValidator {

    /**
     * コンストラクタ
     */
    private TagValidator() {
    }

    /**
     * タグ名のフォーマットにマッチするか検証するパターン
     */
    static final Pattern namePattern = Pattern.compile("[a-zA-Z0-9_]*");

    /**
     * タグ名をバリデート
     *
     * @param name タグ名
     * @return バリデート結果
     */
    static ValidateResult validateName(@NonNull String name) {
        // The checks run in order and the first failure wins. The empty case is caught here
        // because the pattern's * would also match an empty name; a 64-char name passes the length
        // check, while 65 chars fails it.
        if (name.length() <= 0)
            return ValidateResult.fatal("Tag name must not be empty");
        else if (name.length() > 64)
            return ValidateResult.fatal("Tag name exceeds the size limit (64 chars)");
        else if (!namePattern.matcher(name).matches())
            return ValidateResult.fatal("Tag name contains invalid character(s). Valid characters are a-z, A-Z, 0-9 and _.");
        else
            return ValidateResult.ok(name);
    }

    /**
     * タグバリューをバリデート
     *
     * @param stringValue タグバリュー
     * @return バリデート結果
     */
    static ValidateResult validateValue(@NonNull String stringValue) {
        // A 130-char value gives a warning result holding chars 0 to 127, while the message
        // carries the full original value.
        if (stringValue.length() > 128) {
            String message = "Tag value exceeds the size limit (128 chars). Overflow chars are trimmed. Specified value: " + stringValue;
            return ValidateResult.warn(stringValue.substring(0, 128), message);
        } else {
            return ValidateResult.ok(stringValue);
        }
    }
}
