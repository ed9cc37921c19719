/*
 * Starts the download of the volume that follows a given one. Also supplies two dialog button
 * handlers that save the auto-download-next-volume preference. The enabling handler saves true and
 * starts the next-volume download at once; the disabling handler only saves false. Both dismiss
 * the dialog before acting.
 */
package jp.co.gartavia.comic.billing.support;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.content.VolumeDownloadService;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

public final class NextVolumeHelper {

	/**
	 * 次巻があればダウンロードを開始する
	 */
	public static void downloadNextVolume(Activity activity, long currentVolumeId) {
		long nextVolumeId = ComicContentManager.getNextVolumeId((Context) activity, currentVolumeId);
		Logger2.e("  currentVolumeId:".concat(String.valueOf(currentVolumeId)));
		Logger2.e("  nextVolumeId:".concat(String.valueOf(nextVolumeId)));
		// Only a positive id starts a download; zero or a negative id does nothing.
		if (nextVolumeId > 0L) {
			VolumeDownloadService.startVolumeDownload(activity, nextVolumeId);
		}
	}

	/**
	 * Holds what is needed to download once the user agrees: the preferences, the activity and the
	 * current volume id.
	 */
	public static final class EnableAutoDownloadClickListener implements DialogInterface.OnClickListener {
		final Preferences prefs;
		final Activity activity;
		final long currentVolumeId;

		public EnableAutoDownloadClickListener(Preferences prefs, Activity activity, long currentVolumeId) {
			this.prefs = prefs;
			this.activity = activity;
			this.currentVolumeId = currentVolumeId;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Saved before the download call, so the choice is recorded whether or not a next
			// volume exists.
			prefs.putBoolean(R.string.pref_key_auto_download_next_volume, true);
			NextVolumeHelper.downloadNextVolume(activity, currentVolumeId);
		}
	}

	public static final class DisableAutoDownloadClickListener implements DialogInterface.OnClickListener {
		final Preferences prefs;

		public DisableAutoDownloadClickListener(Preferences prefs) {
			this.prefs = prefs;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// No download is started here.
			prefs.putBoolean(R.string.pref_key_auto_download_next_volume, false);
		}
	}
}
