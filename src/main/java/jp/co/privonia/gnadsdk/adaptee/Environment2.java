/*
 * Holds SDK-wide settings in a lazily created singleton and lets the host app override them
 * through manifest meta-data. getInstance returns the shared object. loadManifestMetaData reads
 * the application's meta-data Bundle, copies each recognized key into a field, and returns the
 * same instance so calls can be chained. Keys absent from the manifest leave the current field
 * values as they were.
 */
package jp.co.privonia.gnadsdk.adaptee;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import jp.co.privonia.gnadsdk.common.SdkLogger;

/**
 * SDK全体の実行環境の状態、設定などを集約するモデルクラス
 */
public final class Environment2 {
    /**
     * シングルトン
     */
    private static Environment2 instance = null;


    /**
     * Defaults to false; only the test_mode manifest key changes it.
     */
    public boolean testMode;

    /**
     * Stays null until the manifest supplies a non-empty test_sdk_base_url.
     */
    public String sdkBaseUrl;

    private String nadSdkBaseUrl;

    boolean adnwTestMode;

    String connectionType;

    /**
     * コンストラクタ
     *
     */
    public Environment2() {
        // Only the two booleans get explicit defaults; the three string fields start as null.
        this.testMode = false;
        this.adnwTestMode = false;
    }

    /**
     * インスタンス取得
     *
     * @return Environment2
     */
    public static synchronized Environment2 getInstance() {
        if (null == Environment2.instance) {
            Environment2.instance = new Environment2();
        }
        return Environment2.instance;
    }

    /**
     * マニフェストから取得する値を取得
     *
     * @param context コンテキスト
     * @return Environment2
     */
    public final Environment2 loadManifestMetaData(Context context) {
        // A null context makes the call a no-op that still returns this instance.
        if (null == context) {
            return this;
        }

        try {
            final SdkLogger logger = SdkLogger.getInstance();
            logger.logAtDebug(3, "Env", "GNSEnv setManifestMetaData()");

            // The GET_META_DATA flag is what fills info.metaData; without it, metaData would be
            // null and no key would be read.
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                logger.logAtDebug(3, "Env", "GNSEnv setManifestMetaData() metaData exists");

                // テストモード
                if (null != info.metaData.get("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.test_mode")) {
                    this.testMode = info.metaData.getBoolean("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.test_mode", false);
                    logger.logAtDebug(3, "Env", "gnsenv.test_mode=" + this.testMode);
                }

                // テスト接続先API Base URL
                if (null != info.metaData.get("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.test_sdk_base_url")) {
                    String tempBaseUrl = info.metaData.getString("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.test_sdk_base_url");
                    // An empty string is ignored and the previous value is kept. The log line
                    // prints the current field, which may still be null.
                    if (tempBaseUrl != null && tempBaseUrl.length() > 0) {
                        this.sdkBaseUrl = tempBaseUrl;
                    }
                    logger.logAtDebug(3, "Env", "gnsenv.test_sdk_base_url=" + this.sdkBaseUrl);
                }

                // テスト接続先API Base URL(NAD)
                if (null != info.metaData.get("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.test_nad_sdk_base_url")) {
                    String tempNadSdkBaseUrl = info.metaData.getString("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.test_nad_sdk_base_url");
                    if (tempNadSdkBaseUrl != null && tempNadSdkBaseUrl.length() > 0) {
                        this.nadSdkBaseUrl = tempNadSdkBaseUrl;
                    }
                    logger.logAtDebug(3, "Env", "gnsenv.test_nad_sdk_base_url=" + this.nadSdkBaseUrl);
                }

                // テストモード(ADNW)
                if (null != info.metaData.get("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.adnw_test_mode")) {
                    this.adnwTestMode = info.metaData.getBoolean("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.adnw_test_mode", false);
                    logger.logAtDebug(3, "Env", "gnsenv.adnw_test_mode=" + this.adnwTestMode);
                }

                // 接続先タイプ
                if (null != info.metaData.get("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.connection_type")) {
                    String contype = info.metaData.getString("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.connection_type");
                    if (contype != null && contype.length() > 0) {
                        this.connectionType = contype;
                    }
                    logger.logAtDebug(3, "Env", "gnsenv.connection_type=" + this.connectionType);
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return this;
    }
}
