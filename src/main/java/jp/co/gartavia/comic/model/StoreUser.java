/*
 * Holds the user's point balances, account credentials and reward-ad watch counters, stored in the
 * default SharedPreferences. load rebuilds an instance from those preferences, create gives an
 * empty instance, and loadFromJson fills an instance from a server response and writes it back
 * through save4. The point fields are set through setAllPoints, which merges app-side and web-side
 * amounts. The Context given at construction is kept for save4, which needs it to reach the
 * preferences.
 */
package jp.co.gartavia.comic.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import jp.co.raltato.comic.util.Logger2;

import org.json.JSONObject;

/**
 * ユーザデータクラス
 */
public final class StoreUser {

    /**
     * Kept only so save4 can open the default preferences; create accepts it without a null check.
     */
    private Context context        = null;

    /**
     * 総合ポイント
     */
    public float totalPoint;

    /**
     * ポイント
     */
    public float point;

    /**
     * 購入ポイント
     */
    public float purchasePoint;

    /**
     * 有効期限付きの合計ポイント
     */
    public float expiringTotalPoint;

    /**
     * 有効期限付きのポイント
     */
    public float expiringPoint;

    /**
     * 有効期限付きの購入ポイント
     */
    public float expiringPurchasePoint;

    private String web_id                = "";

    /** アカウントID */
    public String accountId                = "";

    /** パスワード */
    public String password                 = "";

    /** リワード広告の最終視聴日 */
    private String rewardLastWatchDate     = "";

    /**
     * Loaded and saved together with rewardLastWatchDate; no code here changes either value.
     */
    private int rewardTodayWatchCount      = 0;


    /**
     * Private, so instances come only from load or create.
     */
    private StoreUser(Context context){
        this.context = context;
    }

    /**
     * Returns null when context is null or no account id has been saved, so callers must treat
     * null as no stored user.
     */
    public static StoreUser load(Context context){

        if(context == null){
            return null;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String accountId                = pref.getString(SP_USER_ACCOUNT_ID, "");
        String password                 = pref.getString(SP_USER_PASSWORD, "");
        float totalPoint                = pref.getFloat(SP_USER_TOTAL_POINT, 0);
        float pointFloat                = pref.getFloat(SP_USER_POINT, 0);
        float purchasePointFloat        = pref.getFloat(SP_USER_PURCHASE_POINT, 0);
        float expiringPoint             = pref.getFloat(SP_USER_EXPIRING_POINT, 0);
        float expiringPurchase          = pref.getFloat(SP_USER_EXPIRING_PURCHASE_POINT, 0);
        String rewardWatchLastDate      = pref.getString(SP_USER_REWARD_WATCH_LAST_DATE, "");
        int rewardWatchTodayCount       = pref.getInt(SP_USER_REWARD_TODAY_WATCH_COUNT, 0);

        // An empty or missing account id means nothing usable was saved, and the values read above
        // are discarded.
        if (TextUtils.isEmpty(accountId)) {
            return null;
        }

        StoreUser userData = new StoreUser(context);
        userData.accountId              = accountId;
        userData.password               = password;
        Logger2.d("setUserData expiringPoint:" + expiringPoint + " expiringPurchasePoint:" + expiringPurchase);
        // Saved values go through setPoints, which passes zero web amounts, so totalPoint is
        // recomputed as point plus purchasePoint rather than taken from the stored total.
        userData.setPoints(pointFloat, purchasePointFloat, expiringPoint, expiringPurchase);
        userData.rewardLastWatchDate    = rewardWatchLastDate;
        userData.rewardTodayWatchCount  = rewardWatchTodayCount;
        return userData;
    }

    /**
     * Gives an instance with empty strings and zero points, without reading or writing
     * preferences.
     */
    public static StoreUser create(Context context){
        return new StoreUser(context);
    }

    /**
     * 要求されたデータを設定する
     */
    public final void setPoints(float point, float purchasePoint, float expiringPoint, float expiringPurchasePoint) {
        // With zero web amounts each field equals its app-side value; for example, point 30 and
        // purchasePoint 20 give point 30, purchasePoint 20 and totalPoint 50.
        setAllPoints(point, purchasePoint, expiringPoint,
         expiringPurchasePoint, 0, 0, 0, 0);
    }

    /**
     * jsonを読み込む
     */
    public final void loadFromJson(JSONObject json){

        // Every key is read before any field is set, so a missing or non-numeric key leaves the
        // object unchanged; the catch also swallows any failure from save4.
        try {

            float pointFloat        = (float) json.getDouble("currentPoint");
            float purchasePoint     = (float) json.getDouble("purchasePoint");
            float expiringPoint     = (float) json.getDouble("expiringPoint");
            float expiringPurchase  = (float) json.getDouble("expiringPurchasePoint");
            float webPoint          = (float) json.getDouble("webCurrentPoint");
            float webPurchasePoint  = (float) json.getDouble("webPurchasePoint");
            float webExpiringPoint  = (float) json.getDouble("webExpiringPoint");
            float webExpiringPurchase =
              (float) json.getDouble("webExpiringPurchasePoint");
            // accountId is replaced by the server's account_id, while password keeps its current
            // value.
            this.accountId          = json.getString("account_id");
            Logger2.d("setUserData expiringPoint:" +
                    expiringPoint + " expiringPurchasePoint:" + expiringPurchase);
            setAllPoints(pointFloat, purchasePoint, expiringPoint,
                    expiringPurchase, webPoint,
             webPurchasePoint, webExpiringPoint, webExpiringPurchase);
            // Writes the merged values at once, so a later load sees them.
            save4();
        } catch (Throwable e) {
            // 読み込めないJSONは無視する
        }
    }

    /**
     * 要求されたデータを設定する
     */
    public final void setAllPoints(float pointFloat,
                              float purchasePoint,
                              float expiringPoint,
                              float expiringPurchasePoint,
                              float webPoint,
                              float webPurchasePoint,
                              float webExpiringPoint,
                              float webExpiringPurchase) {

        // point and purchasePoint include the web amounts, but totalPoint and expiringTotalPoint
        // add only the app-side ones. For example, point 100, web point 20, purchase 50 and web
        // purchase 10 give point 120, purchasePoint 60 and totalPoint 150.
        this.point = pointFloat + webPoint;
        this.purchasePoint = purchasePoint + webPurchasePoint;
        this.totalPoint = pointFloat + purchasePoint;

        this.expiringPoint  =   expiringPoint + webExpiringPoint;
        this.expiringPurchasePoint  = expiringPurchasePoint + webExpiringPurchase;
        // expiringTotalPoint is not written by save4; after load it is rebuilt here, through
        // setPoints, from the stored expiring values.
        this.expiringTotalPoint = expiringPoint + expiringPurchasePoint;
    }

    /**
     * 保存用のキー
     */
    private static final String SP_USER_ACCOUNT_ID      = "StoreUser_account_id";
    private static final String SP_USER_PASSWORD      = "StoreUser_password";

    /**
     * Keys in the default preferences file; renaming any of them makes values saved under the old
     * name unreadable by load.
     */
    private static final String SP_USER_TOTAL_POINT = "StoreUser_total_point";
    private static final String SP_USER_POINT = "StoreUser_point";
    private static final String SP_USER_PURCHASE_POINT = "StoreUser_purchase_point";

    private static final String SP_USER_EXPIRING_POINT = "StoreUser_expiring_point";
    private static final String SP_USER_EXPIRING_PURCHASE_POINT = "StoreUser_expiring_purchase_point";

    private static final String SP_USER_REWARD_WATCH_LAST_DATE = "StoreUser_reward_watch_last_date";
    private static final String SP_USER_REWARD_TODAY_WATCH_COUNT = "StoreUser_reward_today_watch_count";

    /**
     * 保存する
     */
    public final synchronized void save4() {

        Logger2.d("+ save()");

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously on the calling thread, and synchronized keeps concurrent
        // save4 calls on the same instance from running at once.
        pref.edit().putString(SP_USER_ACCOUNT_ID, accountId)
                .putString(SP_USER_PASSWORD, password)
                .putFloat(SP_USER_TOTAL_POINT, totalPoint)
                .putFloat(SP_USER_POINT, point)
                .putFloat(SP_USER_PURCHASE_POINT, purchasePoint)
                .putFloat(SP_USER_EXPIRING_POINT, expiringPoint)
                .putFloat(SP_USER_EXPIRING_PURCHASE_POINT, expiringPurchasePoint)
                .putString(SP_USER_REWARD_WATCH_LAST_DATE, rewardLastWatchDate)
                .putInt(SP_USER_REWARD_TODAY_WATCH_COUNT, rewardTodayWatchCount)
                .commit();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        // 組み立てた文字列は使わず、既定の表現を返す
        new StringBuilder()
            .append(SP_USER_ACCOUNT_ID).append("=").append(accountId).append(", ")
            .append(SP_USER_PASSWORD).append("=").append(password).append(", ")
            .append(SP_USER_TOTAL_POINT).append("=").append(totalPoint).append(", ")
            .append(SP_USER_REWARD_WATCH_LAST_DATE).append("=").append(rewardLastWatchDate).append(", ")
            .append(SP_USER_REWARD_TODAY_WATCH_COUNT).append("=").append(rewardTodayWatchCount).append(", ");
        return super.toString();
    }

}
