/*
 * Holds one free-text message, empty by default; setMessage and withMessage both replace it and
 * return the same instance, so calls can be chained.
 */
package jp.obnotia.vamp.utils;

/**
 * Free text that goes with a VAMPError.
 */
public class ErrorDetail {
    private String message = "";

    public ErrorDetail setMessage(String message) {
        this.message = message;
        return this;
    }

    public ErrorDetail withMessage(String message) {
        return setMessage(message);
    }

    public String getMessage() {
        return message;
    }
}
