/*
 * Prepares standby ads for every network of a zone in one pass rather than one after another.
 * updateZoneInfo rebuilds the lists and posts tmpAdTask, which walks all of zoneInfo.adNetworks,
 * and load results arrive in onLoadSuccess or notifyError. Neither callback starts further work;
 * they only decide when to stop, which is once a high-priority ad is held or, on failure, when
 * unprocessedAds is empty. config.loadRequested gates both callbacks and is cleared at the stop in
 * the foreground, while settings received in the background wait in pendingZoneInfo until reset().
 */
package jp.co.privonia.gnadsdk.adaptee;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import jp.co.privonia.gnadsdk.common.SdkException;
import jp.co.privonia.gnadsdk.common.SdkLogger;

final class WifiStandbyAdWorker extends StandbyAdWorkerBase implements AdManager2 {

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
		// empty until refreshAdLists fills it.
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
        logger.logAtDebug(3, "Wifi", "start");
        if (this.pendingZoneInfo != null) {
            logger.logAtDebug(3, "Wifi", "start New ZoneInfo worker");
            this.updateZoneInfo(this.pendingZoneInfo);
            this.pendingZoneInfo = null;
        } else {
        	// Without pending settings the current zone is rerun in full, but only while
        	// isShowing() is true; a null zone starts nothing.
        	if (this.zoneInfo != null) {
        		logger.logAtDebug(3, "Wifi", "start ZoneInfo task");
        		if (super.isShowing()) {
        			this.updateZoneInfo(this.zoneInfo);
        		}
        	}
        }
        super.setActive(true);
	}
	
	/**
	 * Any non-null zone, even the one already held, rebuilds the lists and posts tmpAdTask, and
	 * this path does not check isShowing().
	 */
	private synchronized void updateZoneInfo(ZoneInfo zoneInfo) {
        if (zoneInfo != null) {
        	// 設定されたコンフィグ情報をインスタンスに保持させる
        	this.zoneInfo = zoneInfo;
        	
            logger.logAtDebug(3, "Wifi", "ZoneInfo update");
    		
    		// zoneInfoをもとにadQueueを作りなおす
    		refreshAdLists();
    		
    		// 広告を準備する
    		activity.runOnUiThread(tmpAdTask);
        }
	}

	@Override
	public final void pause() {
		logger.logAtDebug(3, "Wifi", "pause");
	}

	@Override
	public final void resume() {
		super.resume();
	}

	@Override
	public final void destroy() {
		logger.logAtDebug(3, "Wifi", "destroy");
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
	 * Never schedules more work, since tmpAdTask has already attempted every network; each success
	 * only checks whether a high-priority ad is now held and, if so, deactivates.
	 */
	@Override
	public final void onLoadSuccess(BaseAdaptee iAd) {
		logger.logAtDebug(3, "Wifi", "Ad loading success " + iAd.pause());
		// ロード要求フラグによる制御を行う
		if (config.loadRequested == false) {
			logger.logAtDebug(3, "Wifi", "Since the load request has not been made, the reproduction standby AD generation processing is stopped " + iAd.pause());
			// フラグが立っていなければ、準備したAD情報をそのまま破棄する
			return;
		}
		
		// 準備が終わったADはQueueにためていく
		// まず再生可能な状態になっているか調べる
		if (iAd.resume() == false) {
			// 在庫がなければエラーをログに吐いて処理を終える
			logger.logError("Wifi", "Because there is no stock, stop playback standby AD generation processing. Apart from occurring in the mock, this pattern usually does not exist " + iAd.pause());
			return;
		}
		// 再生待機ADのキューに広告を格納する
		this.addReadyAd(iAd);

		// 最優先広告が取れていたら停止する
		logger.logAtDebug(3, "Wifi", "Determining whether it was possible to acquire a high priority AD from successful video advertisement loading " + iAd.pause());
		if (hasHighPriorityAd()) {
			super.setActive(false);
			if (super.isInBackground()) {
				logger.logAtDebug(3, "Wifi", "Since it is background, do not turn off the load request flag");
			} else {
				logger.logAtDebug(3, "Wifi", "Since it is foreground, the load request flag is turned off");
				config.loadRequested = false;
			}
		}
	}

	/**
	 * A later reset() still finds a non-null zoneInfo and, while isShowing() is true, reruns
	 * tmpAdTask over this empty zone's network list.
	 */
	@Override
	public final void show() {
		logger.logAtDebug(3, "Wifi", "Zone information reset");
		zoneInfo = new ZoneInfo();
	}

    // ここで失敗したネットワークについて通知する
    @Override
    public final void notifyError(SdkException error) {
        logger.logAtDebug(3, "Wifi", "Ad loading failure " + error.getAdNetworkName() + " " + error.getErrorCode() + ":" + error.getMessage());
        if (config.loadRequested == false) {
            logger.logAtDebug(3, "Wifi", "Since load request has not been issued, load processing is stopped");
            // フラグオフの状態での通知は何もしないで終わる
            return;
        }

		logger.logAtDebug(3, "Wifi", "Ad loading failure " + error.getAdNetworkName());

		handleError(error);

   		logger.logAtDebug(3, "Wifi", "Determine whether it was possible to acquire a high priority AD from ad load failure " + error.getAdNetworkName());

		// unprocessedAdsにデータが残っていて最優先広告が取れていなければ何もしない
		if (this.unprocessedAds.size() > 0 && hasHighPriorityAd() == false) {
			return;
		}

		// すべての処理が終わったと判断して、ここで停止させる
		super.setActive(false);
		if (super.isInBackground()) {
			// notified is the value setSilent writes; only when it is false is the flag cleared in
			// the background.
			if (this.notified == false) {
				logger.logAtDebug(3, "Wifi", "Background and Successfully notified, so please turn off the load request flag");
				config.loadRequested = false;
			} else {
				logger.logAtDebug(3, "Wifi", "Do not turn off load request flag during background and success succeeded");
			}
		} else {
			logger.logAtDebug(3, "Wifi", "Since it is foreground, the load request flag is turned off");
			config.loadRequested = false;
		}
	}

    /**
     * The queue helpers run before and after the loop. The loop never stops early, so later
     * networks are still attempted after one has already supplied the high-priority ad.
     */
    private Runnable tmpAdTask = new Runnable() {
        @Override
        public final void run() {
            logger.logAtDebug(3, "Wifi", "TmpAD generation start");
            prepareAdQueues();
            finishAdQueues();

            // アプリが背景に移動した場合はここで終了する
            if(isInBackground()) {
                logger.logAtDebug(3, "Wifi", "it moved to the background so once it ended TmpAD generation task");
                return;
            }

            AdNetwork adNetwork;
            BaseAdaptee iAd;

            // それぞれの広告について一通り作成する
            for (Iterator<AdNetwork> iter = zoneInfo.adNetworks.iterator();iter.hasNext();) {
                adNetwork = iter.next();

                iAd = findReadyAd(adNetwork);
                if (iAd != null) {
                    // すでにQueueに入っているTmpADがある場合、成功扱いとする
                    readyAds.add(iAd);
                    logger.logAtDebug(3, "Wifi", "Since it is already in playback standby AD, TmpAD is created there " + adNetwork.networkName);
                    onLoadSuccess(iAd);
                    continue;
                }

                // 待機キューからもデータを取得してみる
                iAd = findWaitingAd(adNetwork);
                if (iAd == null) {
                    // 待機キューにもないので新規に作成する
                    logger.logAtDebug(3, "Wifi", "TmpAD Create " + adNetwork.networkName);
                    iAd = createTmpAd(adNetwork);
                }

                // 作成に失敗したらunprocessedからremoveしてエラーを通知する
                if (iAd == null) {
                    logger.logAtDebug(3, "Wifi", "Deletion from unprocessed AD because creation failed " + adNetwork.networkName);
                    unprocessedAds.remove(adNetwork);
                    // 80001 goes with networks isWaitingAd reports, 81011 with the rest.
                    if (isWaitingAd(adNetwork)) {
                        notifyError(new SdkException(adNetwork.networkName, 80001));
                    } else {
                        notifyError(new SdkException(adNetwork.networkName, 81011));
                    }
                    continue;
                }

                if (iAd.resume()) {
                    // すでにキューにデータが入っていたら受信成功扱いにする
                    logger.logAtDebug(3, "Wifi", "There is already AD stock " + iAd.pause());
                    onLoadSuccess(iAd);
                    continue;
                }

                // This network's result is left to a later callback while the loop moves on.
                logger.logAtDebug(3, "Wifi", "preload start " + iAd.pause());
            }
            logger.logAtDebug(3, "Wifi", "TmpAD generation end");
            
            prepareAdQueues();
            finishAdQueues();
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
	 * In the background only the latest zone is kept, applied at the next reset().
	 */
	@Override
	public void applySettings(ZoneInfo zoneInfo) {
		if(!super.isInBackground()) {
        	this.updateZoneInfo(zoneInfo);
        } else {
        	this.pendingZoneInfo = zoneInfo;
        }		
	}

}
