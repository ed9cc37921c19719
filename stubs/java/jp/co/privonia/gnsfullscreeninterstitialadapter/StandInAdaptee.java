/*
 * Stand-in for a GN SDK (jp.co.privonia) ad network adapter, outside code: each network's adapter ships as a
 * separate library that BaseAdaptee.createAdaptee loads by the class name the zone API gives. This plain
 * network has its ad as soon as it is asked and shows none: its ad closes at once.
 */
package jp.co.privonia.gnsfullscreeninterstitialadapter;

import jp.co.privonia.gnadsdk.adaptee.BaseAdaptee;

public final class StandInAdaptee extends BaseAdaptee {

	/** The name that identifies the adaptee in logs and errors. */
	@Override
	public String pause() {
		return networkName;
	}

	/** Has stock: the ad is loaded when first asked. */
	@Override
	public boolean resume() {
		state = AdState.EXISTS;
		return true;
	}

	@Override
	public AdState destroy() {
		return state;
	}

	/** Plays the ad; nothing is shown, so it is closed at once. */
	@Override
	public boolean reset() {
		host.showing = false;
		return true;
	}
}
