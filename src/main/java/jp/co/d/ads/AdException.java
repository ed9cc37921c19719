/*
 * Checked exception that carries an ErrorCode2 in code, which callers forward to listeners.
 */
package jp.co.d.ads;

final class AdException extends Exception {

    final ErrorCode2 code;

    AdException(ErrorCode2 code) {
        super(String.valueOf(code));
        this.code = code;
    }
}
