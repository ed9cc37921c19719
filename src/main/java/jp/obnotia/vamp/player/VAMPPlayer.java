/*
 * Drives a single VAST ad through load, show and close, wrapping an AdPlayer and relaying its
 * PlayerCallback events to a PlayerListener. State moves from IDLE to LOADING in loadVAST, to
 * READY when onReceive runs, to SHOWING in show, and back to IDLE through reset after onFail,
 * onClose or destroy. loadVAST and show first pass checkEnvironment, which reports any failure
 * through onFail. Every callback except onShowEndCard and onDownloadStart is posted to the handler
 * bound to the constructing thread, so listener calls and state changes happen there in order.
 */
package jp.obnotia.vamp.player;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import jp.obnotia.vamp.DebugLog;
import jp.obnotia.vamp.utils.Logger2;
import jp.obnotia.vamp.utils.NetworkUtils;
import jp.obnotia.vamp.player.internal.AdIdHelper;
import jp.obnotia.vamp.player.internal.AdPlayer;
import jp.obnotia.vamp.player.internal.PlayerCallback;
import jp.obnotia.vamp.player.internal.QueryParams;

public class VAMPPlayer
        implements
        PlayerCallback {
    private AdPlayer adPlayer;
    private Activity activity;
    private PlayerListener playerListener;
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the player, which
     * therefore needs a Looper; all posted relay callbacks run there.
     */
    private final Handler handler = new Handler();

    /**
     * Gates the public calls: loadVAST proceeds only from IDLE and show only from READY.
     */
    private PLAYER_STATE state;
    private String logTag = "DEBUG";
    private HashMap<String, String> qaParams = null;
    private boolean qaTestMode = false;

    enum PLAYER_STATE {
        IDLE, LOADING, READY, SHOWING, PERMISSION_ERROR
    }

    public VAMPPlayer(Activity activity) {
        this.activity = activity;
        state = PLAYER_STATE.IDLE;

        // Either missing permission puts the player in PERMISSION_ERROR, which checkEnvironment
        // turns into a SETTING_ERROR failure.
        if (activity.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {
            state = PLAYER_STATE.PERMISSION_ERROR;
            DebugLog.log("INTERNET permission not found.");
        }
        if (activity.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED) {
            state = PLAYER_STATE.PERMISSION_ERROR;
            DebugLog.log("ACCESS_NETWORK_STATE permission not found.");
        }

        // Starts the advertising-ID lookup now; loadVAST later checks AdIdHelper.isInitialized and
        // waits for it if the lookup has not finished.
        AdIdHelper.initialize(this.activity);
    }

    public void loadVAST(final String vastContent, final String baseUrl) {
        // Deferred so the VAST is handed to the AdPlayer only after the advertising ID is settled,
        // either at once or from AdIdHelper.waitUntilReady.
        final LoadCallback loadCallback = new LoadCallback() {
            @Override
            public void onLoad() {
                // adPlayer can be released by reset, for example through destroy, between
                // scheduling and running this callback, so that case reports UNKNOWN instead of
                // loading.
                if (adPlayer == null) {
                    Logger2.debug("Failed to load vast. mAdInfo is null.");
                    VAMPPlayerReport.setLastError(new VAMPPlayerReport(new Throwable(), VAMPPlayerError.UNKNOWN,
                            "Failed to load vast. mAdInfo is null."));
                    onFail(ReportMapBuilder.build(null), VAMPPlayerError.UNKNOWN);
                    return;
                }

                adPlayer.setBaseUrl(baseUrl, true);
                adPlayer.loadVast(vastContent);
            }
        };

        if (!checkEnvironment()) {
            return;
        }

        // A second loadVAST while loading, ready or showing is ignored without any callback;
        // destroy or a finished ad returns the state to IDLE.
        if (this.state != PLAYER_STATE.IDLE) {
            DebugLog.log("Loading has already been called.");
            return;
        }
        this.state = PLAYER_STATE.LOADING;

        // Any leftover AdPlayer is released before a fresh one is built, so at most one is held at
        // a time.
        if (adPlayer != null) {
            adPlayer.release();
            adPlayer = null;
        }
        // Registering this object as the callback routes AdPlayer events through the relay methods
        // below.
        this.adPlayer = new AdPlayer(this.activity);
        this.adPlayer.setCallback(this);

        if (AdIdHelper.isInitialized()) {
            loadCallback.onLoad();
        } else {
            AdIdHelper.waitUntilReady(new AdIdHelper.FinishListener() {
                @Override
                public void finishProcess() {
                    if (loadCallback != null) {
                        loadCallback.onLoad();
                    }
                }
            });
        }
    }

    // 広告再生画面があれば閉じる
    // Close the ad playback screen if present
    public void close() {
        // Posted to the main looper, so close returns before the screen is closed; if adPlayer is
        // null when the task runs, nothing happens.
        final VAMPPlayer player = this;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (player.adPlayer != null) {
                    player.adPlayer.close();
                }
            }
        });
    }

    // 描画中のビュー関連のインスタンスを削除する
    // Delete instance related to the view being drawn
    public void destroy() {
        reset();
    }

    // プレイヤー内部のインスタンスを解放
    // Release the player's internal instance
    private void reset() {
        // Releasing and dropping the AdPlayer and returning to IDLE lets loadVAST run again.
        if (this.adPlayer != null) {
            this.adPlayer.release();
            this.adPlayer = null;
        }

        this.state = PLAYER_STATE.IDLE;
    }

    // ロード完了のコールバック用インターフェイス (主にAdIDのワーカースレッド待ち合わせで利用)
    // Load completion callback interface (mainly used to wait for the Ad ID worker thread)
    interface LoadCallback {
        void onLoad();
    }

    /**
     * Checks run in order: permission state, presence of the activity, activity finishing,
     * network. The first failure sends one onFail, which is posted and also runs reset, so a
     * failed check in show also discards a loaded ad.
     */
    private boolean checkEnvironment() {
        // パーミッション不足
        // Insufficient permissions
        if (this.state == PLAYER_STATE.PERMISSION_ERROR) {
            DebugLog.log("Permission missing in manifest.");
            onFail(ReportMapBuilder.build(null), VAMPPlayerError.SETTING_ERROR);

            return false;
        }

        // The null and finishing cases also record a VAMPPlayerReport, so ReportMapBuilder can
        // include it as lasterror in later reports.
        if (this.activity == null) {
            DebugLog.log("VAMPPlayer must have activity instance.");
            VAMPPlayerReport report = new VAMPPlayerReport(
                    new Throwable(),
                    VAMPPlayerError.UNKNOWN,
                    "VAMPPlayer must have activity instance."
            );
            VAMPPlayerReport.setLastError(report);
            onFail(ReportMapBuilder.build(null), VAMPPlayerError.UNKNOWN);

            return false;
        }

        if (this.activity.isFinishing()) {
            DebugLog.log("Parent activity of VAMPPlayer have finished.");
            VAMPPlayerReport report = new VAMPPlayerReport(
                    new Throwable(),
                    VAMPPlayerError.UNKNOWN,
                    "Parent activity of VAMPPlayer have finished."
            );
            VAMPPlayerReport.setLastError(report);
            onFail(ReportMapBuilder.build(null), VAMPPlayerError.UNKNOWN);

            return false;
        }

        if (!NetworkUtils.isConnected(this.activity)) {
            DebugLog.log("Need network connect");
            onFail(ReportMapBuilder.build(null), VAMPPlayerError.NEED_CONNECTION);

            return false;
        }

        return true;
    }

    // VASTの再生準備が完了しているか
    public boolean isReady() {
        return this.state == PLAYER_STATE.READY;
    }

    // VASTの動画再生
    public boolean show(Activity activity) {
        // The activity passed here replaces the one from the constructor and is the one the ad is
        // shown on.
        this.activity = activity;

        if (!this.checkEnvironment()) {
            return false;
        }

        // Only READY passes; SHOWING and every other state return false with a log line, so a
        // second show while playing does nothing.
        if (this.state != PLAYER_STATE.READY) {
            DebugLog.log(this.state == PLAYER_STATE.SHOWING ? "It is already displayed." : "not load ready.");
            return false;
        }
        this.state = PLAYER_STATE.SHOWING;

        String message = "VAMPPlayer#show " + this.activity.toString();
        Logger2.debug(message);
        final Handler handler = new Handler(Looper.getMainLooper());
        final VAMPPlayer player = this;

        // adPlayer.show runs later on the main looper after show has already returned true; if
        // reset dropped adPlayer in between, nothing is shown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (player.adPlayer != null) {
                    player.adPlayer.show(player.activity);
                }
            }
        });

        return true;
    }

    // VASTの最後まで再生が完了
    @Override
    public void onComplete(final Map<String, String> report) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playerListener != null) {
                    playerListener.onComplete(report);
                }
            }
        });
    }

    // VASTの読み込み時のエラーを通知
    @Override
    public void onFail(final Map<String, String> report, final VAMPPlayerError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playerListener != null) {
                    playerListener.onFail(report, error);
                }

                // Reset runs after the listener, so during the callback the player still holds its
                // previous state, and a new loadVAST is accepted afterwards.
                reset();
            }
        });
    }

    // 広告再生の開始
    @Override
    public void onPlay(final Map<String, String> report) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playerListener != null) {
                    playerListener.onPlay(report);
                }
            }
        });
    }

    // 広告の再生準備完了
    @Override
    public void onReceive(final Map<String, String> report) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playerListener != null) {
                    playerListener.onReceive(report);
                }

                // READY is set only after the listener returns, so isReady is still false inside
                // the listener's onReceive.
                state = PLAYER_STATE.READY;
            }
        });
    }

    @Override
    public void onSendBeacon(final String beaconType, final Map<String, String> beaconInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playerListener != null) {
                    playerListener.onSendBeacon(beaconType, beaconInfo);
                }
            }
        });
    }

    // 広告再生の終了
    @Override
    public void onClose(final Map<String, String> report, final boolean userAction, final boolean isClick) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playerListener != null) {
                    playerListener.onClose(report, userAction, isClick);
                }

                // Returning to IDLE here is what allows the next loadVAST after an ad closes.
                reset();
            }
        });
    }

    @Override
    public void onDownloadStart(final String url) {
        // Logs only in QA test mode: the downloaded URL plus any QA parameters, under the
        // configured tag, prefixed with [QA][MOVIE].
        QueryParams params = new QueryParams().put("url", url);
        if (qaTestMode) {
            String s = "[MOVIE]";
            if (params != null) {
                if (qaParams != null) {
                    params.putAll(qaParams);
                }
                Log.d(logTag, (new StringBuilder("[QA]")).append(s).append(
                        params.toString()).toString());
                return;
            }
            Log.d(logTag, (new StringBuilder("[QA]")).append(s).toString());
        }
    }

    @Override
    public EndCard onShowEndCard(final Map<String, String> report) {
        if (playerListener != null) {
            return playerListener.onShowEndCard(report);
        }
        return null;
    }

    // VAMPPlayerのライフサイクル通知のリスナーを登録
    public void setPlayerListener(final PlayerListener listener) {
        this.playerListener = listener;
    }

    /**
     * Sets the log tag, the extra parameters and the switch that onDownloadStart uses.
     */
    public void setQATestMode(String tag, HashMap<String, String> params,
                              boolean testMode) {
        logTag = tag;
        if (qaParams != null) {
            qaParams.clear();
        }
        qaParams = params;
        qaTestMode = testMode;
    }
}
