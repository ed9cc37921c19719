/*
 * Gathers device, carrier, screen and app details for ad requests, and builds the ad request URL
 * and expanded ad tag URLs from them. One shared instance is created by getInstance. Its
 * constructor runs init, which reads carrier codes, operator name and country once and caches the
 * connectivity service. The other values, such as orientation, network type, density and
 * dimensions, are read fresh on every build call. setAdvertisingIdInfo must be called before
 * buildAdRequestURL or buildVastAdTagUrl, because both read the advertising ID without a null
 * check.
 */
package com.nordelin.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.nordelin.common.Log;
import com.nordelin.common.util.DeviceUtils;
import com.nordelin.common.util.Dips;
import com.nordelin.common.util.Preconditions;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * SDK内部の設定を保持するクラス
 */
public class Config {

    /**
     * Creates the shared instance lazily. Later calls return that same instance and ignore their
     * arguments, so the env passed after the first call has no effect; use setEnv to change it.
     */
    public static Config getInstance(Context context, Env env) {
        if (singleton == null) {
            singleton = new Config(context, env);
        }
        return singleton;
    }

    private Config(Context context, Env env) {
        // Keeps the application context instead of the caller's, so the long-lived singleton does
        // not hold on to an Activity.
        mContext = context.getApplicationContext();
        mEnv = env;
        init();
    }

    /**************************************************************************
     *
     *      Variables
     *
     *************************************************************************/

    private static Config singleton = null;
    private Context mContext = null;
    private ConnectivityManager mConnectivityManager;
    private String mnc;
    private String mcc;
    private String networkOperatorName;
    private String networkCountryIso;
    private Env mEnv;
    /**
     * Set from outside through setAdvertisingIdInfo. Both build methods dereference it directly,
     * so it must be non-null before either one runs.
     */
    private AdvertisingIdInfo mAdvertisingIdInfo;

    private static final String SHA_PREFIX = "sha:";
    private static final String IFA_PREFIX = "ifa:";

    /**
     * One-letter codes sent as the oren parameter. getOrientationString falls back to "u" for any
     * configuration value it does not match.
     */
    private static final String DEVICE_ORIENTATION_PORTRAIT = "p";
    private static final String DEVICE_ORIENTATION_LANDSCAPE = "l";
    private static final String DEVICE_ORIENTATION_SQUARE = "s";
    private static final String DEVICE_ORIENTATION_UNKNOWN = "u";
    /**
     * Sentinel used by getActiveNetworkType when the permission is missing or no network is
     * active. fromAndroidNetworkType maps it to UNKNOWN.
     */
    private static final int UNKNOWN_NETWORK = -1;

    /**
     * Compared with NetworkInfo.getType() in fromAndroidNetworkType and mapped to ETHERNET.
     */
    private static final int TYPE_ETHERNET = 9;

    /**************************************************************************
     *
     *      Methods
     *
     *************************************************************************/

    public Env getEnv() { return mEnv; }

    /**
     * Takes effect on the next buildAdRequestURL call, which chooses its base URL from this value.
     */
    public void setEnv(Env env) { mEnv = env; }

    public AdvertisingIdInfo getAdvertisingIdInfo() { return mAdvertisingIdInfo; }

    public void setAdvertisingIdInfo(AdvertisingIdInfo advertisingIdInfo) { mAdvertisingIdInfo = advertisingIdInfo; }

    /**
     * init fills the four carrier fields at construction and the setters overwrite them. Only the
     * operator name is URL-encoded when it is added to the request; mcc, mnc and country go in
     * raw.
     */
    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getNetworkOperatorName() { return networkOperatorName; }

    public void setNetworkOperatorName(String networkOperatorName) { this.networkOperatorName = networkOperatorName; }

    public String getNetworkCountryIso() { return networkCountryIso; }

    public void setNetworkCountryIso(String networkCountryIso) { this.networkCountryIso = networkCountryIso; }

/**************************************************************************
 *
 *      Build Methods
 *
 *************************************************************************/

    public URL buildAdRequestURL(String frequencyHint, String pubId) throws MalformedURLException {
        String baseUrl;
        // DEVELOPMENT and TEST each have their own endpoint. Any other value, including PRODUCTION
        // or null, uses AD_REQUEST_URL.
        if (mEnv == Env.DEVELOPMENT) {
            baseUrl = Const.AD_REQUEST_URL_DEV;
        } else if (mEnv == Env.TEST) {
            baseUrl = Const.AD_REQUEST_URL_TEST;
        } else {
            baseUrl = Const.AD_REQUEST_URL;
        }
        // Parameters are appended in a fixed order. Only the model, carrier name, app name,
        // package name and frequency hint are URL-encoded; every other value is appended as it is.
        StringBuffer sb = new StringBuffer();

        sb.append(baseUrl);

        // パブリッシャID
        sb.append("?s="); sb.append(pubId);
        // デバイス情報
        sb.append("&ty="); sb.append(mAdvertisingIdInfo.getAdvertisingId());
        // トラッキング設定
        sb.append("&dnt="); sb.append(mAdvertisingIdInfo.isLAT() ? "1" : "0");
        // プラットフォーム
        sb.append("&dt="); sb.append("Android");
        // OSバージョン
        sb.append("&dv="); sb.append(android.os.Build.VERSION.RELEASE);
        // デバイスモデル
        try {
            // The key is appended before encoding and inside the try, so if encoding failed the
            // key would stay with an empty value. UTF-8 is a charset every Java platform must
            // support, so the catch is a formality.
            sb.append("&mdl=");
            sb.append(URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }
        // SDKバージョン
        sb.append("&sv="); sb.append(Const.VERSION);
        // キャッシュ回避用
        sb.append("&cb="); sb.append(System.currentTimeMillis());
        // キャリア名
        try {
            sb.append("&cr=");
            sb.append(URLEncoder.encode(networkOperatorName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }
        // MCC
        sb.append("&mcc="); sb.append(mcc);
        // MNC
        sb.append("&mnc="); sb.append(mnc);
        // Network Country ISO
        sb.append("&sci="); sb.append(networkCountryIso);
        // 画面の向き
        sb.append("&oren="); sb.append(getOrientationString());
        // 接続情報
        sb.append("&nt="); sb.append(getActiveNetworkType().toString());
        // スクリーン情報
        sb.append("&dnst="); sb.append(getDensity());
        // getDeviceDimensions is called once for each coordinate, so the display is measured
        // twice.
        sb.append("&dsw="); sb.append(getDeviceDimensions().x);
        sb.append("&dsh="); sb.append(getDeviceDimensions().y);
        // Appends Locale.toString(), for example "en_US".
        sb.append("&dl="); sb.append(getDeviceLocale());
        sb.append("&dipw="); sb.append(getDeviceScreenWidthDip());
        sb.append("&diph="); sb.append(getDeviceScreenHeightDip());
        // アプリ情報
        try {
            sb.append("&appname=");
            sb.append(URLEncoder.encode(getApplicationName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }
        try {
            sb.append("&appid=");
            sb.append(URLEncoder.encode(mContext.getPackageName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }
        // 広告枠
        if (frequencyHint != null) {
            try {
                sb.append("&exid=");
                sb.append(URLEncoder.encode(frequencyHint, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.e(ErrorCode.UNSPECIFIED, e);
            }
        }

        // Throws MalformedURLException to the caller if the assembled string is not a valid URL,
        // for example when the base URL lacks a protocol.
        return new URL(sb.toString());
    }

    /**************************************************************************
     *
     *      Macro
     *
     *************************************************************************/

    public URL buildVastAdTagUrl(URL url) throws MalformedURLException {
        // Each macro is accepted in both the [name] and ${name} forms. String.replace substitutes
        // every occurrence. Only app_name is URL-encoded. Each form calls currentTimeMillis and
        // getRandomString separately, so the two forms of CACHEBUSTING or RANDOM can get different
        // values within one tag.
        String adTag = url.toString();
        adTag = adTag.replace("[user_id]", "" + mAdvertisingIdInfo.getAdvertisingId());
        adTag = adTag.replace("[app_name]", encodeMacroValue("" + getApplicationName()));
        adTag = adTag.replace("[app_id]", "" + mContext.getPackageName());
        adTag = adTag.replace("[CACHEBUSTING]", "" + System.currentTimeMillis());
        adTag = adTag.replace("[RANDOM]", "" + getRandomString());

        adTag = adTag.replace("${user_id}", "" + mAdvertisingIdInfo.getAdvertisingId());
        adTag = adTag.replace("${app_name}", encodeMacroValue("" + getApplicationName()));
        adTag = adTag.replace("${app_id}", "" + mContext.getPackageName());
        adTag = adTag.replace("${CACHEBUSTING}", "" + System.currentTimeMillis());
        adTag = adTag.replace("${RANDOM}", "" + getRandomString());

        return new URL(adTag);
    }

/**************************************************************************
 *
 *      Private Methods
 *
 *************************************************************************/

    /**
     * 必要な情報の初期化処理
     */
    private void init() {
        // Cached here for getActiveNetworkType, which runs on every request build.
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator string is the MCC followed by the MNC. The first three characters become
        // mcc and the rest become mnc; for example "31026" gives mcc "310" and mnc "26".
        String networkOperator = tm.getNetworkOperator();
        if (networkOperator != null && !networkOperator.equals("")) {
            mcc = networkOperator.substring(0, 3);
            mnc = networkOperator.substring(3);
        } else {
            // With no operator string, placeholders are stored instead: "999" for the codes and
            // the country, and "Simulator" for the name. This keeps these request parameters from
            // ever being null.
            mcc = "999";
            mnc = "999";
        }
        String operatorName = tm.getNetworkOperatorName();
        if (operatorName != null  && !operatorName.equals("")) {
            networkOperatorName = operatorName;
        } else {
            networkOperatorName = "Simulator";
        }

        String countryIso = tm.getNetworkCountryIso();
        if (countryIso != null && !countryIso.equals("")) {
            networkCountryIso = countryIso;
        } else {
            networkCountryIso = "999";
        }
    }

    /**
     * Return application name
     * @return applicationName
     */
    private String getApplicationName() {
        PackageManager packageManager = mContext.getPackageManager();
        try {
            // Looks up this app's own package info and reads its display label. It returns null
            // only when the package lookup fails.
            return String.valueOf(packageManager.getApplicationLabel(packageManager.getPackageInfo(mContext.getPackageName(), 1).applicationInfo));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
            return null;
        }
    }

    /**
     * Return device orientationString
     * @return orientationString
     */
    private String getOrientationString() {
        int orientation = mContext.getResources().getConfiguration().orientation;

        String orientationString = DEVICE_ORIENTATION_UNKNOWN;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationString = DEVICE_ORIENTATION_PORTRAIT;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationString = DEVICE_ORIENTATION_LANDSCAPE;
        } else if (orientation == Configuration.ORIENTATION_SQUARE) {
            orientationString = DEVICE_ORIENTATION_SQUARE;
        }

        return orientationString;
    }

    private NetworkType getActiveNetworkType() {
        int networkType = UNKNOWN_NETWORK;

        // Without ACCESS_NETWORK_STATE the connectivity query is skipped entirely and the result
        // stays UNKNOWN.
        if (mContext.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) ==
                PackageManager.PERMISSION_GRANTED) {
            NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null) {
                networkType = activeNetwork.getType();
            }
        }

        return NetworkType.fromAndroidNetworkType(networkType);
    }

    /**
     * Connection classes sent as the nt parameter. toString yields the numeric id rather than the
     * name, so WIFI is sent as "2".
     */
    public enum NetworkType {
        UNKNOWN(0),
        ETHERNET(1),
        WIFI(2),
        MOBILE(3);

        private final int mId;

        NetworkType(int id) {
            mId = id;
        }

        @Override
        public final String toString() {
            return Integer.toString(mId);
        }

        /**
         * Every mobile subtype collapses into MOBILE. Any value not listed, including the -1
         * sentinel, becomes UNKNOWN.
         */
        private static NetworkType fromAndroidNetworkType(int androidConnectivityManagerType) {
            switch (androidConnectivityManagerType) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    return MOBILE;
                case ConnectivityManager.TYPE_WIFI:
                    return WIFI;
                case TYPE_ETHERNET:
                    return ETHERNET;
                case UNKNOWN_NETWORK:
                default:
                    return UNKNOWN;
            }
        }

        public final int getId() {
            return mId;
        }
    }

    /**
     * Returns the display scale factor, for example 2.0 on a screen twice the baseline density,
     * and it is appended in float form such as "2.0".
     */
    private float getDensity() {
        return mContext.getResources().getDisplayMetrics().density;
    }

    private Locale getDeviceLocale() {
        return mContext.getResources().getConfiguration().locale;
    }

    private int getDeviceScreenWidthDip() {
        return Dips.screenWidthAsIntDips(mContext);
    }

    private int getDeviceScreenHeightDip() {
        return Dips.screenHeightAsIntDips(mContext);
    }

    /**
     * Falls back to a 0×0 point when the context is null. The constructor always sets mContext, so
     * that branch is only a guard.
     */
    private Point getDeviceDimensions() {
        if (Preconditions.NoThrow.checkNotNull(mContext)) {
            return DeviceUtils.getDeviceDimensions(mContext);
        } else {
            return new Point(0, 0);
        }
    }

    /**
     * 130 random bits written in base 32 need at most 26 digits, since each digit holds 5 bits;
     * leading zero bits make the result shorter. A new SecureRandom is created on each call.
     */
    private String getRandomString() {
        SecureRandom random = new SecureRandom();
        return new BigInteger(130, random).toString(32);
    }

    /**
     * If encoding fails, the value is returned unencoded so that macro substitution still goes
     * ahead.
     */
    private String encodeMacroValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
            return value;
        }
    }

}
