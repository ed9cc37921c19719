/*
 * Wraps a response code and message in a checked exception, keeping both in a BillingResult that
 * getResult hands back.
 */
package jp.co.gartavia.billing.inventory;

/**
 * 課金処理で発生したエラー。
 */
public final class BillingException extends Exception {
    private final BillingResult result;

    public BillingException(int response, String message) {
        super(message);
        this.result = new BillingResult(response, message);
    }

    public BillingResult getResult() {
        return result;
    }
}
