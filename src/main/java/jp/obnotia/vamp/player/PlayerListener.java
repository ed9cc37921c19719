package jp.obnotia.vamp.player;

import java.util.Map;

/**
 * VAMPPlayer calls these on the thread that created it, except onShowEndCard, which runs on the
 * caller's thread and may return null.
 */
public interface PlayerListener {

    // VASTの最後まで再生が完了
    void onComplete(Map<String, String> report);

    // VASTの読み込み時のエラーを通知
    void onFail(Map<String, String> report, VAMPPlayerError error);

    // 広告再生の開始
    void onPlay(Map<String, String> report);

    // 広告の再生準備完了
    void onReceive(Map<String, String> report);

    // VASTの送信(エラー等を通知)
    void onSendBeacon(String beaconType, Map<String, String> beaconInfo);

    // 広告再生の終了
    void onClose(Map<String, String> report, boolean userAction, boolean isClick);

    /**
     * 広告再生終了後に呼ばれる
     * EndCardが設定されていればそのEndCardを返す.
     * </br>
     * This method is called after ad playing.
     * If the end card is already set, return it.
     *
     * @return EndCardを return the EndCard
     */
    EndCard onShowEndCard(Map<String, String> report);
}
