package net.nortavan.logpush;

import lombok.Value;

/**
 * バリデート処理の結果を保持するクラス
 */
@Value
final class ValidateResult {

    /**
     * TAG
     */
    private static final String TAG = "ValidateResult";

    /**
     * Stringの値
     */
    private final String string;

    /**
     * 警告の文字列
     */
    private final String warning;

    /**
     * 致命的なエラーの文字列
     */
    private final String fatal;

    /**
     * 警告を表す ValidateResult
     *
     * @param value   stringValue
     * @param message エラーメッセージ
     * @return 警告を表す ValidateResult
     */
    static ValidateResult warn(String value, String message) {
        // Carries both the adjusted value and the message, so the caller keeps the trimmed value.
        return new ValidateResult(value, message, null);
    }

    /**
     * エラーを表す ValidateResult
     *
     * @param message エラーメッセージ
     * @return エラーを表す ValidateResult
     */
    static ValidateResult fatal(String message) {
        // A fatal result has a null string, so callers must check isFatal before using it.
        return new ValidateResult(null, null, message);
    }

    /**
     * 成功を表す ValidateResult
     *
     * @param string stringValue
     * @return 成功を表す ValidateResult
     */
    static ValidateResult ok(String string) {
        return new ValidateResult(string, null, null);
    }

    /**
     * コンストラクタ
     *
     * @param string  stringValue
     * @param warning 警告の文字列
     * @param fatal   致命的な文字列
     */
    public ValidateResult(String string, String warning, String fatal) {
        this.string = string;
        this.warning = warning;
        this.fatal = fatal;
    }

    /**
     * String値を戻すか，Fatalなら例外をスロー
     *
     * @return String値
     */
    final String getStringOrThrowException() {
        // The fatal check comes first, so a fatal result always throws IllegalArgumentException. A
        // warning is logged to the user logger, and the string is still returned.
        if (this.isFatal())
            throw new IllegalArgumentException(this.fatal);
        if (this.warning != null)
            Logger.user.w(TAG, warning);
        return this.string;
    }

    /**
     * 致命的な状態か判定
     *
     * @return true: 致命的 false: セーフ
     */
    final boolean isFatal() {
        // A result counts as fatal exactly when it has a non-null fatal message.
        return this.fatal != null;
    }
}
