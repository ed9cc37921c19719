/*
 * Static hooks for install, session and purchase tracking that only write info-level lines through
 * Logger2; nothing is stored or sent.
 */
package jp.co.raltato.comic.util.analytics;

import android.content.Context;

import jp.co.raltato.comic.util.Logger2;

/**
 * インストール・セッション・購入の計測 (計測サービスには送らず、ログに残すだけ)。
 */
public final class ActivityTracker {

    private ActivityTracker() {
    }

    public static void init(Context ctx) {
        Logger2.i("ActivityTracker init");
    }

    public static void onResume() {
        Logger2.i("ActivityTracker session resume");
    }

    public static void onStop() {
        Logger2.i("ActivityTracker session stop");
    }

    public static void track() {
        Logger2.i("ActivityTracker track launch");
    }

    /**
     * Only the item id and price reach the log; purchaseToken is ignored.
     */
    public static void track(String purchaseToken, String itemId, double price) {
        Logger2.i("ActivityTracker track purchase item:" + itemId + " price:" + price);
    }
}
