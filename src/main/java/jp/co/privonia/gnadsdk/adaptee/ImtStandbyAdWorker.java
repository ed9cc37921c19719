/*
 * Prepares standby ads one ad network at a time. applySettings or reset installs a ZoneInfo, and
 * refreshAdLists rebuilds the lists. requestStandbyAd then posts tmpAdTask to the UI thread, which
 * handles the head of unprocessedAds. Each outcome lands in onLoadSuccess or notifyError, which
 * either post tmpAdTask again for the next network or stop once a high-priority ad is held or
 * nothing is left. Both callbacks do nothing while config.loadRequested is false, and settings
 * that arrive in the background wait in pendingZoneInfo until the next reset().
 */
package jp.co.privonia.gnadsdk.adaptee;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedList;

import jp.co.privonia.gnadsdk.common.SdkException;
import jp.co.privonia.gnadsdk.common.SdkLogger;

final class ImtStandbyAdWorker extends StandbyAdWorkerBase implements AdManager2 {

	@Override
	public final void setup(Activity activity,
			String appKey,
			String slotId,
			Handler handler,
			ArrayList<BaseAdaptee> readyAds,
			LinkedList<BaseAdaptee> waitingAds,
			BaseAdaptee.AdListener2 callback,
			AdCallback config) {

		// The ready and waiting lists are the caller's, held by reference; unprocessedAds starts
		// empty until refreshAdLists fills it, and setup must precede every other call because
		// they all use logger or config.
		this.activity = activity;
		this.appKey = appKey;
		this.slotId = slotId;
		this.handler = handler;
		this.readyAds = readyAds;
		this.waitingAds = waitingAds;
		this.callback = callback;
		this.config = config;
		this.logger = SdkLogger.getInstance();
		this.unprocessedAds = new ArrayList<AdNetwork>();
	}

	@Override
	public final synchronized void reset() {
        logger.logAtDebug(3, "Imt", "start");
        // Settings held back while in the background win, and are cleared after use so the next
        // reset takes the plain restart branch.
        if (this.pendingZoneInfo != null) {
            this.updateZoneInfo(this.pendingZoneInfo);
            this.pendingZoneInfo = null;
        } else {
        	// Before any settings have arrived zoneInfo is null and nothing is requested.
        	if (this.zoneInfo != null) {
        		requestStandbyAd();
        	}
        }
        super.setActive(true);
	}
	
	/**
	 * Identity decides, not content: passing the object already held does nothing, while a
	 * different object with equal content still rebuilds the lists and starts a request.
	 */
	private synchronized void updateZoneInfo(ZoneInfo zoneInfo) {
        // 有効なデータが設定された場合のみコンフィグを適用
        if (zoneInfo != null && this.zoneInfo != zoneInfo) {
        	
    		// 設定されたコンフィグ情報をインスタンスに保持させる
        	this.zoneInfo = zoneInfo;
        	
            logger.logAtDebug(3, "Imt", "ZoneInfo update");
            logger.logAtDebug(3, "Imt", "ZoneInfo adSource count=" + this.zoneInfo.adNetworks.size());
    		
    		// zoneInfoをもとにadQueueを作りなおす
    		refreshAdLists();
    		
    		// 広告を準備する
    		this.requestStandbyAd();
        }
	}

	@Override
	public final void pause() {
		logger.logAtDebug(3, "Imt", "pause");
	}

	@Override
	public final void resume() {
		super.resume();
	}

	@Override
	public final void destroy() {
		logger.logAtDebug(3, "Imt", "destroy");
	}

	@Override
	public final void setActive(boolean isActive) {
		super.setActive(isActive);
	}

	@Override
	public final boolean isShowing() {
		return super.isShowing();
	}

	/**
	 * Reached from asynchronous load results and directly from tmpAdTask and notifyError. After
	 * storing the ad it either posts the next network or, once a high-priority ad is held,
	 * deactivates; in the background config.loadRequested stays set.
	 */
	@Override
	public final void onLoadSuccess(BaseAdaptee iAd) {
		logger.logAtDebug(3, "Imt", "Ad loading success " + iAd.pause());
		// ロード要求フラグによる制御を行う
		if (config.loadRequested == false) {
			logger.logAtDebug(3, "Imt", "Since the load request has not been made, the reproduction standby AD generation processing is stopped " + iAd.pause());
			// フラグが立っていなければ、準備したAD情報をそのまま破棄する
			return;
		}
		
		// 準備が終わったADはQueueにためていく
		// まず再生可能な状態になっているか調べる
		if (iAd.resume() == false) {
			// 在庫がなければエラーをログに吐いて処理を終える
			logger.logError("Imt", "Because there is no stock, stop playback standby AD generation processing. Apart from occurring in the mock, this pattern usually does not exist " + iAd.pause());
			return;
		}
		// 再生待機ADのキューに広告を格納する
		this.addReadyAd(iAd);
		// 最優先広告が取れたら処理を終える
		if (!hasHighPriorityAd()) {
			// 次のTmpADのロードを行う
			logger.logAtDebug(3, "Imt", "Since a high priority AD can not be acquired, the next TmpAD is generated");
			// requestStandbyAd posts only while isShowing() is true, so otherwise the chain halts
			// here with the worker still active.
			requestStandbyAd();
			return;
		}

    	// 最優先広告が取れたら停止
		super.setActive(false);
		if (super.isInBackground()) {
			logger.logAtDebug(3, "Imt", "Since it is background, do not turn off the load request flag");
		} else {
			logger.logAtDebug(3, "Imt", "Since it is foreground, the load request flag is turned off");
			config.loadRequested = false;
		}
	}

	/**
	 * Example: if unprocessedAds still holds two entries after handleError and no high-priority ad
	 * is held, the next network is requested; with zero entries the worker stops.
	 */
	@Override
	public final void notifyError(SdkException error) {
		logger.logAtDebug(3, "Imt", "Ad loading failed " + error.getAdNetworkName() + " " + error.getErrorCode() + ":" + error.getMessage());
		if (config.loadRequested == false) {
			logger.logAtDebug(3, "Imt", "Since load request has not been issued, load processing is stopped");
			// フラグオフの状態での通知は何もしないで終わる
			return;
		}

		logger.logAtDebug(3, "Imt", "Ad loading failed " + error.getAdNetworkName());
		handleError(error);

		// 未処理の広告が残っていて最優先広告が取れていなければ、次のTmpADを生成する
		if (unprocessedAds.size() > 0 && !hasHighPriorityAd()) {
			logger.logAtDebug(3, "Imt", "Since there is an unprocessed AD and a high-priority AD can not be acquired, the next TmpAD is generated");
			requestStandbyAd();
			return;
		}

		super.setActive(false);
		if (!super.isInBackground()) {
			logger.logAtDebug(3, "Imt", "Since it is foreground, the load request flag is turned off");
			// A held high-priority ad is taken and routed through onLoadSuccess instead of
			// clearing the flag here.
			if (hasHighPriorityAd()) {
				BaseAdaptee iAd = takeHighPriorityAd();
				if (iAd != null) {
					onLoadSuccess(iAd);
				}
				return;
			}
			config.loadRequested = false;
			return;
		}
		// notified is the value setSilent writes; only when it is false is the flag cleared in the
		// background.
		if (!this.notified) {
			logger.logAtDebug(3, "Imt", "Since the background and success notification has been completed, the load request flag is turned off");
			config.loadRequested = false;
			return;
		}
		logger.logAtDebug(3, "Imt", "Do not turn off load request flag during background and success succeeded");
	}

	/**
	 * zoneInfo becomes a fresh empty object, so a later reset() still calls requestStandbyAd, and
	 * reapplying the earlier zone object passes the identity check again.
	 */
	@Override
	public final void show() {
		logger.logAtDebug(3, "Imt", "Zone information reset");
		zoneInfo = new ZoneInfo();
	}

    private void requestStandbyAd() {
        logger.logAtDebug(3, "Imt", "TmpAD preparation execution request");
        // runOnUiThread runs the task at once when already on the UI thread, so calls coming from
        // tmpAdTask through the callbacks nest rather than queue.
        if (super.isShowing()) {
            logger.logAtDebug(3, "Imt", "TmpAD preparation execution");
            activity.runOnUiThread(tmpAdTask);
        }
    }

    /**
     * Each run handles at most the head of unprocessedAds, looking for a ready ad, then a waiting
     * one, then creating one; it removes that entry itself only when no adaptee was obtained.
     */
    private Runnable tmpAdTask = new Runnable() {
        @Override
        public final void run() {
            BaseAdaptee iAd;
            logger.logAtDebug(3, "Imt", "TmpAD generation processing start");
            if(isInBackground()) {
                logger.logAtDebug(3, "Imt", "it moved to the background so once it ended TmpAD generation task");
                return;
            }

            if (hasHighPriorityAd()) {
                // すでにキューに優先広告が入っているようであれば、タスクを終了
                logger.logAtDebug(3, "Imt", "Since we already acquired a high priority AD, it ends. Since it is foreground, the load request flag is turned off");
                iAd = takeHighPriorityAd();
                if (iAd != null) {
                    onLoadSuccess(iAd);
                }
                return;
            }

            // unprocessedAdsのサイズが1以上の場合のみ処理を行う
            // 0のときはTmpADの生成処理をすべて完了したことを意味する
            logger.logAtDebug(3, "Imt", "Number of unprocessed AD remaining " + unprocessedAds.size());
            if (unprocessedAds.size() > 0) {
                AdNetwork unprocessedAd = unprocessedAds.get(0);
                logger.logAtDebug(3, "Imt", "Start TmpAD generation processing " + unprocessedAd.networkName);

                iAd = findReadyAd(unprocessedAd);
                if (iAd != null) {
                    // すでにQueueに入っているTmpADがある場合、成功扱いとしてTmpADの生成処理を終える
                    readyAds.add(iAd);
                    logger.logAtDebug(3, "Imt", "Since it is already in playback standby AD, TmpAD is created there " + unprocessedAd.networkName);
                    onLoadSuccess(iAd);
                    return;
                }

                // 待機キューからもデータを取得してみる
                iAd = findWaitingAd(unprocessedAd);
                if (iAd == null) {
                    // 待機キューにもないので新規に作成する
                    logger.logAtDebug(3, "Imt", "Create TmpAD " + unprocessedAd.networkName);
                    iAd = createTmpAd(unprocessedAd);
                }

                // 作成に失敗したらunprocessedからremoveしてエラーを通知する
                if (iAd == null) {
                    logger.logAtDebug(3, "Imt", "Deletion from unprocessed AD because creation failed " + unprocessedAd.networkName);
                    unprocessedAds.remove(unprocessedAd);
                    // 80001 goes with networks isWaitingAd reports, 81011 with the rest;
                    // notifyError then decides whether to continue.
                    if (isWaitingAd(unprocessedAd)) {
                        notifyError(new SdkException(unprocessedAd.networkName, 80001));
                    } else {
                        notifyError(new SdkException(unprocessedAd.networkName, 81011));
                    }
                    return;
                }

                if (iAd.resume()) {
                    // すでにキューにデータが入っていたら受信成功扱いにしてTmpAD生成処理を終える
                    logger.logAtDebug(3, "Imt", "There is already AD stock " + iAd.pause());
                    onLoadSuccess(iAd);
                    return;
                }

                // This run ends without a result; the chain resumes only when a callback arrives
                // for this network.
                logger.logAtDebug(3, "Imt", "preload start " + iAd.pause());
                return;
            }
            logger.logAtDebug(3, "Imt", "TmpAD geneation processing end");
            setActive(false);
        }

	};

	/**
	 * isLoading and setSilent share notified, the flag notifyError checks in the background.
	 */
	@Override
	public boolean isLoading() {
		return this.notified;
	}

	@Override
	public void setSilent(boolean notified) {
		this.notified = notified;
	}

	/**
	 * In the background only the latest zone is kept until reset().
	 */
	@Override
	public void applySettings(ZoneInfo zoneInfo) {
		if(!super.isInBackground()) {
        	logger.logAtDebug(3, "Imt", "Zone information immediate update");
        	this.updateZoneInfo(zoneInfo);
        } else {
        	logger.logAtDebug(3, "Imt", "Update zone information after returning from background");
        	this.pendingZoneInfo = zoneInfo;
        }		
	}

}
