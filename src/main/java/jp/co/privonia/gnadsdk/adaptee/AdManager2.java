package jp.co.privonia.gnadsdk.adaptee;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedList;

import jp.co.privonia.gnadsdk.common.SdkException;

public interface AdManager2 {
    /**
     * The listener is BaseAdaptee.AdListener2, whose onLoadError receives adaptee load errors such
     * as the 81001 timeout.
     */
    void setup(Activity activity, String slotId, String className, Handler handler, ArrayList<BaseAdaptee> prefeeAdaptees, LinkedList<BaseAdaptee> cacheAdaptees, BaseAdaptee.AdListener2 listener, AdCallback host);

    /**
     * 広告のリセット
     */
    void reset();

    /**
     * エラーの通知
     */
    void notifyError(SdkException error);

    /**
     * 広告表示状態のセット
     *
     * @param shown 表示する -> true, 表示しない -> false
     */
    void setActive(boolean shown);

    /**
     * 広告設定の反映
     *
     * @param inZoneInfo ゾーン情報
     */
    void applySettings(ZoneInfo inZoneInfo);

    /**
     * 広告の停止
     */
    void pause();

    /**
     * 広告の無効化
     */
    void destroy();

    void show();

    boolean isLoading();

    boolean isShowing();

    /**
     * silentモードのセット
     *
     * @param value silentモード有効 -> true, silentモード無効 -> false
     */
    void setSilent(boolean value);

    /**
     * 広告の再開
     */
    void resume();
}
