/*
 * Stores the push token together with the settings it was obtained under, each value under its own
 * key in a Preferences wrapper. saveTokenWithSettings records the app's last-modified time, the
 * current time, the application ID, the environment and the sender ID before the token itself.
 * existsToken later compares those records with the current settings. It accepts the stored token
 * only if all of them match and the token is less than one day old.
 */
package net.nortavan.logpush;

import android.content.Context;

import lombok.NonNull;

/**
 * Tokenを管理するクラス
 */
final class TokenStore {

    /**
     * TAG
     */
    private static final String TAG = "TokenStore";

    /**
     * 有効期限(1日)
     */
    public static final long TOKEN_INVALIDATION_MILLIS = 1000 * 60 * 60 * 24;

    /**
     * Preferenceラッパー
     */
    private final Preferences pref;

    /**
     * コンストラクタ
     *
     * @param context アプリのコンテキスト
     */
    TokenStore(Context context) {
        this.pref = new Preferences(context);
    }

    /**
     * トークンを保存する
     *
     * @param token トークン
     */
    public void saveToken(String token) {
        this.pref.putString("token", token);
        Logger.lib.i(TAG, "token saved: " + token);
    }

    /**
     * トークンを読み出す
     *
     * @return トークン
     */
    public String loadToken() {
        return this.pref.getString("token");
    }

    /**
     * トークンをクリアする
     */
    public void clearToken() {
        // Removes only the token key; the metadata written by saveTokenWithSettings stays in
        // place.
        this.pref.remove("token");
    }

    /**
     * SenderIdを保存する
     *
     * @param token SenderId
     */
    public void saveSenderId(String token) {
        this.pref.putString("senderId", token);
        Logger.lib.i(TAG, "senderId saved: " + token);
    }

    /**
     * SenderIdを取得する
     *
     * @return SenderId
     */
    public String loadSenderId() {
        return this.pref.getString("senderId");
    }

    /**
     * アプリIDを保存する
     *
     * @param applicationId アプリID
     */
    public void saveApplicationId(String applicationId) {
        this.pref.putString("applicationId", applicationId);
    }

    /**
     * 保存されているアプリIDを取得する
     *
     * @return アプリID
     */
    public String loadApplicationId() {
        return this.pref.getString("applicationId");
    }

    /**
     * アプリ更新日時を保存する
     *
     * @param timestamp 更新日時
     */
    public void saveAppLastModified(long timestamp) {
        this.pref.putLong("appLastModified", timestamp);
    }

    /**
     * 保存されているアプリ更新日時を取得する
     *
     * @return 更新日時
     */
    public long loadAppLastModified() {
        // The -1 default stands for a time that was never saved; existsToken compares this value
        // with the app's current value for exact equality.
        return this.pref.getLong("appLastModified", -1);
    }

    /**
     * トークンの保存時刻を保存する
     *
     * @param timestamp 保存時刻
     */
    public void saveTokenSavedAt(long timestamp) {
        this.pref.putLong("tokenSavedAt", timestamp);
    }

    /**
     * トークンの保存時刻を取得する
     *
     * @return 保存時刻
     */
    public long loadTokenSavedAt() {
        // When no time was ever saved, the -1 default makes the age check in existsToken fail,
        // because -1 + 86,400,000 ms lies far in the past.
        return this.pref.getLong("tokenSavedAt", -1);
    }

    /**
     * 環境フラグを保存する
     *
     * @param environment 環境フラグ
     */
    public void saveEnvironment(LPEnvironment environment) {
        this.pref.putEnum("environment", environment);
    }

    /**
     * 環境フラグを取得する
     *
     * @return 環境フラグ
     */
    public LPEnvironment loadEnvironment() {
        return this.pref.getEnum("environment", LPEnvironment.class);
    }

    /**
     * トークンと設定情報を保存する
     *
     * @param token    トークン
     * @param settings 設定
     */
    public void saveTokenWithSettings(@NonNull String token, @NonNull Settings settings) {
        // The token is written last, after every value that existsToken checks it against; the
        // saved-at time comes from the current clock.
        saveAppLastModified(ApplicationInfoUtil.getLastModified(settings.getContext().getApplicationInfo()));
        saveTokenSavedAt(System.currentTimeMillis());
        saveApplicationId(settings.getApplicationId());
        saveEnvironment(settings.getEnvironment());
        saveSenderId(settings.getSenderId());
        saveToken(token);
    }

    /**
     * Push用のトークンが有効か判定
     *
     * @param settings 設定
     * @return true: 有効なトークンを保持している false: トークンが存在しない/無効である
     */
    public boolean existsToken(@NonNull Settings settings) {
        // All six conditions must hold: an unchanged app last-modified time, an age under
        // TOKEN_INVALIDATION_MILLIS, the same application ID, environment and sender ID, and a
        // stored token. For example, a token saved at 1,000,000 ms stays valid while now <
        // 87,400,000. Each equals call runs on the non-null settings value, so a missing stored
        // value simply fails the check without an exception.
        return ApplicationInfoUtil.getLastModified(settings.getContext().getApplicationInfo()) == loadAppLastModified()
                && System.currentTimeMillis() < loadTokenSavedAt() + TOKEN_INVALIDATION_MILLIS
                && settings.getApplicationId().equals(loadApplicationId())
                && settings.getEnvironment().equals(loadEnvironment())
                && settings.getSenderId().equals(loadSenderId())
                && loadToken() != null;
    }
}
