/*
 * Carries one billing outcome as a response code plus message, where only code 0 counts as
 * success.
 */
package jp.co.gartavia.billing.inventory;

/**
 * 課金処理の結果 (レスポンスコードとメッセージ)。0 が成功。
 */
public final class BillingResult {
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_ITEM_UNAVAILABLE = 4;

    /**
     * Package-private, so code outside this package reads the code through getResponse and sees
     * the message only via toString.
     */
    final int response;
    final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
