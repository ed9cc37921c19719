/*
 * Base for the workers that load a zone's networks. It owns the unprocessed list and shares the
 * ready and waiting lists with the mediator passed as config. A network moves from unprocessed to
 * waiting in createTmpAd, then to ready in addReadyAd, or is dropped by handleError or
 * finishAdQueues. Priority is the order of zoneInfo.adNetworks, and adaptees are matched to
 * networks by networkName. Because of notified, only the first ready ad after each refreshAdLists
 * reports SUCCESS.
 */
package jp.co.privonia.gnadsdk.adaptee;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import jp.co.privonia.gnadsdk.common.SdkException;
import jp.co.privonia.gnadsdk.common.SdkLogger;

/**
 * Queues of a zone's networks: unprocessed, waiting (loading) and ready adaptees, in zone priority.
 */
abstract class StandbyAdWorkerBase {

	protected Activity activity;
	protected String appKey;
	protected String slotId;
	protected Handler handler;
	protected ArrayList<BaseAdaptee> readyAds;
	protected LinkedList<BaseAdaptee> waitingAds;
	protected BaseAdaptee.AdListener2 callback;
	/**
	 * The mediator supplies onLoadResult and the background flag.
	 */
	protected AdCallback config;
	protected SdkLogger logger;
	protected ArrayList<AdNetwork> unprocessedAds;
	protected ZoneInfo zoneInfo;
	protected ZoneInfo pendingZoneInfo;
	/** success already reported for this load */
	protected boolean notified;
	/**
	 * Reported by isShowing and set only through setActive.
	 */
	private boolean active;

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isShowing() {
		return active;
	}

	public void resume() {
		logger.logAtDebug(3, "Worker", "resume");
	}

	protected final boolean isInBackground() {
		return config.background;
	}

	/**
	 * Every network of the zone is to be processed again.
	 */
	protected final void refreshAdLists() {
		// Clearing notified lets the next ready ad report SUCCESS again for the new round.
		notified = false;
		unprocessedAds.clear();
		unprocessedAds.addAll(zoneInfo.adNetworks);
	}

	/**
	 * The first ready ad reports SUCCESS to the mediator.
	 */
	protected final void addReadyAd(BaseAdaptee ad) {
		waitingAds.remove(ad);
		// The contains check keeps an adaptee from being listed twice when it reports ready more
		// than once.
		if (!readyAds.contains(ad)) {
			readyAds.add(ad);
		}
		removeUnprocessed(ad.networkName);
		if (!notified) {
			notified = true;
			config.onLoadResult(AdCallback.LoadResult.SUCCESS, null);
		}
	}

	/**
	 * True when the best network that can still succeed has a ready ad.
	 */
	protected final boolean hasHighPriorityAd() {
		return highPriorityAd() != null;
	}

	protected final BaseAdaptee takeHighPriorityAd() {
		BaseAdaptee ad = highPriorityAd();
		// When nothing qualifies, null is returned and the list is left unchanged.
		readyAds.remove(ad);
		return ad;
	}

	/**
	 * Networks A, B, C in order: if A has failed it is skipped; if B is still loading, null is
	 * returned even when C is ready; if B is ready, B's adaptee is returned.
	 */
	private BaseAdaptee highPriorityAd() {
		for (AdNetwork network : zoneInfo.adNetworks) {
			for (BaseAdaptee ad : readyAds) {
				if (network.networkName.equals(ad.networkName)) return ad;
			}
			// A network still unprocessed or loading may yet succeed, so lower-priority ready ads
			// must wait.
			if (unprocessedAds.contains(network) || isWaitingAd(network)) return null;
		}
		return null;
	}

	/**
	 * Drops the failed network; when no network is left and nothing is ready, the load fails.
	 */
	protected final void handleError(SdkException error) {
		// The failing network is matched by name in both the unprocessed and waiting lists.
		removeUnprocessed(error.getAdNetworkName());
		for (Iterator<BaseAdaptee> it = waitingAds.iterator(); it.hasNext(); ) {
			if (it.next().networkName.equals(error.getAdNetworkName())) it.remove();
		}
		// FAIL is sent only when no network is left in any list, and it carries the last network's
		// error.
		if (unprocessedAds.isEmpty() && waitingAds.isEmpty() && readyAds.isEmpty()) {
			config.onLoadResult(AdCallback.LoadResult.FAIL, error);
		}
	}

	private void removeUnprocessed(String networkName) {
		for (Iterator<AdNetwork> it = unprocessedAds.iterator(); it.hasNext(); ) {
			if (it.next().networkName.equals(networkName)) it.remove();
		}
	}

	/**
	 * Takes the ready ad of the network out of the ready list.
	 */
	protected final BaseAdaptee findReadyAd(AdNetwork network) {
		for (BaseAdaptee ad : readyAds) {
			if (network.networkName.equals(ad.networkName)) {
				// Returns right after the remove, so the loop never continues over the changed
				// list.
				readyAds.remove(ad);
				return ad;
			}
		}
		return null;
	}

	protected final BaseAdaptee findWaitingAd(AdNetwork network) {
		for (BaseAdaptee ad : waitingAds) {
			if (network.networkName.equals(ad.networkName)) return ad;
		}
		return null;
	}

	protected final boolean isWaitingAd(AdNetwork network) {
		return findWaitingAd(network) != null;
	}

	/**
	 * Builds the network's adaptee and puts it in the waiting list; null when its class is absent.
	 */
	protected final BaseAdaptee createTmpAd(AdNetwork network) {
		BaseAdaptee ad = BaseAdaptee.createAdaptee(network);
		// A network whose class can't be built is left out of the waiting list, so the caller must
		// handle null.
		if (ad == null) return null;
		ad.initialize(activity, slotId, zoneInfo, network, appKey, config);
		// Listener is set last, after initialize, then the adaptee is queued as waiting.
		ad.setListener(callback);
		waitingAds.add(ad);
		return ad;
	}

	/**
	 * Networks already ready need no more processing.
	 */
	protected final void prepareAdQueues() {
		for (BaseAdaptee ad : readyAds) {
			// Keeps ready networks from being loaded again when a new round starts.
			removeUnprocessed(ad.networkName);
		}
	}

	/**
	 * Adaptees that timed out leave the waiting list.
	 */
	protected final void finishAdQueues() {
		for (Iterator<BaseAdaptee> it = waitingAds.iterator(); it.hasNext(); ) {
			// Only timed-out adaptees are removed; those still loading stay.
			if (it.next().state == BaseAdaptee.AdState.TIMEOUT) it.remove();
		}
	}

	public abstract void onLoadSuccess(BaseAdaptee ad);
}
