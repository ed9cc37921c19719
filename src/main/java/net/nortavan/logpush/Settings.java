/*
 * Holds the SDK configuration as immutable fields with Lombok-generated getters, equality and
 * string form. The package-private constructor builds it from a LogPushParams: it takes the
 * application context from the activity and uses DEFAULT_BASE_URL when no base URL is given. It
 * then delegates to the public constructor, where Lombok's null checks reject a null context, URL,
 * ID, key, sender ID or environment.
 */
package net.nortavan.logpush;

import android.content.Context;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * SDKの設定を保持するクラス
 */
@ToString
@EqualsAndHashCode
final class Settings {

    /**
     * The LogPushParams constructor substitutes this only when the params return a null base URL;
     * any non-null value, even an empty one, is kept as given.
     */
    public static final String DEFAULT_BASE_URL = "https://push-api.example";

    /**
     * Applicationコンテキスト
     */
    @NonNull
    @Getter
    private final Context context;

    /**
     * Base URL
     */
    @NonNull
    @Getter
    private final String baseUrl;

    /**
     * アプリID
     */
    @NonNull
    @Getter
    private final String applicationId;

    /**
     * 秘密鍵
     */
    @NonNull
    @Getter
    private final String secretKey;

    /**
     * SenderId
     */
    @NonNull
    @Getter
    private final String senderId;

    /**
     * 環境フラグ
     */
    @NonNull
    @Getter
    private final LPEnvironment environment;

    /**
     * トークン取得時のリスナー
     */
    @Getter
    private final OnGetTokenListener onGetTokenListener;

    /**
     * エラー時のリスナー
     */
    @Getter
    private final OnErrorTokenListener onErrorTokenListener;

    /**
     * コンストラクタ
     *
     * @param context              Application
     * @param baseUrl              ベースURL
     * @param applicationId        アプリID
     * @param secretKey            秘密鍵
     * @param senderId             SenderId
     * @param environment          環境識別子
     * @param onGetTokenListener   トークン取得時のリスナー
     * @param onErrorTokenListener エラーリスナー
     */
    public Settings(@NonNull Context context, @NonNull String baseUrl, @NonNull String applicationId,
                    @NonNull String secretKey, @NonNull String senderId, @NonNull LPEnvironment environment,
                    OnGetTokenListener onGetTokenListener, OnErrorTokenListener onErrorTokenListener) {
        // Lombok's @NonNull on the parameters adds null checks that throw NullPointerException
        // before these assignments run; the two listeners have no such check and may be null.
        this.context = context;
        this.baseUrl = baseUrl;
        this.applicationId = applicationId;
        this.secretKey = secretKey;
        this.senderId = senderId;
        this.environment = environment;
        this.onGetTokenListener = onGetTokenListener;
        this.onErrorTokenListener = onErrorTokenListener;
    }

    /**
     * コンストラクタ
     *
     * @param params SDKの設定を保持したクラス
     */
    Settings(LogPushParams params) {
        // Calling getApplicationContext() keeps the settings from holding the activity itself. A
        // null activity fails here with NullPointerException, and a null in any other required
        // value fails in the delegated constructor.
        this(params.getActivity().getApplicationContext(),
                params.getBaseUrl() == null ? DEFAULT_BASE_URL : params.getBaseUrl(),
                params.getApplicationId(),
                params.getSecretKey(),
                params.getSenderId(),
                params.getEnvironment(),
                params.getOnGetTokenListener(),
                params.getOnErrorTokenListener());
    }
}
