/*
 * Broadcast receiver that only logs each intent it receives at verbose level and takes no further
 * action.
 */
package jp.co.gartavia.comic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.raltato.comic.util.Logger2;

public class InstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.v("+ onReceive(Context, " + intent + ")");
	}
}
