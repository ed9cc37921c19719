package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdKind;

/**
 * すべての広告用アダプタが実装すべきメソッドを記述
 */
public interface AdAdapter2 {

    /**
     * ライフサイクル要
     * 生成時
     */
    void onCreate();

    /**
     *
     * @param activity アクティビティ
     * @param spotId  スポットID
     */
    void init(Activity activity, String spotId);

    /**
     * 広告パラメータの記憶
     *
     * @param context   保存するコンテキスト
     * @param kindCode  AdKind のコード
     * @param priority  広告提供者の広告抽選用の優先順位
     * @param spotId    広告 ID
     */
    void saveSpotId(Context context, int kindCode, int priority, String spotId);

    /**
     * 広告種別の設定
     *
     * @param kind 広告種別
     */
    void setAdKind(AdKind kind);

    /**
     * 広告枠の作成
     *
     * @param activity  アクティビティ
     * @param spotIdString スポットID
     * @param callback コールバック
     * @return 広告枠のView
     */
    View createView(Activity activity, String spotIdString, AdCallback callback);

    /**
     * 独自情報を設定するメソッド
     * @param options 広告の付加情報
     */
    void setOptions(JSONObject options);

    /**
     * アダプタの広告情報による広告の作成の有無を設定するメソッド
     * @param enabled 広告の有無
     */
    void setEnabled(boolean enabled);

    /**
     * ライフサイクル要
     * 広告の開始・再開
     */
    void onStart();

    /**
     * ライフサイクル要
     * 広告の開始・再開
     */
    void onResume();

    /**
     * ライフサイクル要
     * 広告の停止
     */
    void onPause();

    /**
     * ライフサイクル要
     * 広告の停止
     */
    void onStop();

    /**
     * ライフサイクル要
     * 広告の破棄
     */
    void onDestroy();
}
