/*
 * Runs one download request per start command. It reads the volume, comic and master ids from the
 * intent extras and rejects negative ids. It then builds the download URL through the injected
 * ComicClient, enqueues it with DownloadHelper and marks the volume's download state. Except when
 * the intent is null, each start ends in finishWithResult. That method reports a result code and
 * the download id to an optional ResultReceiver, stops the service and lowers the
 * service_count_check preference. The static starters build the intent and raise that counter.
 */
package jp.co.gartavia.comic.content;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import javax.inject.Inject;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.app.BillingSettings;
import jp.co.gartavia.comic.download.DownloadHelper;
import jp.co.gartavia.comic.model.client.ComicClient;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.ComicPageList;
import jp.co.gartavia.comic.model.dto.VolumeInfo;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

public class VolumeDownloadService extends Service {
    private boolean streaming = false;
    private ComicPageList comicPageList = null;
    /**
     * Holds the id returned by the latest enqueue; finishWithResult sends it, so a start rejected
     * early reports the value left by an earlier start, or 0.
     */
    private long downloadId;
    /**
     * Kept across starts; a start without a receiver extra reuses the previous receiver.
     */
    private ResultReceiver receiver;

    /**
     * Both keep their value from earlier starts when the extra is missing; on the first start they
     * are 0, which passes the negative checks.
     */
    private long volumeId;
    private long comicId;

    // Set from each start's extras before the download URL is built
    private static long comicMasterId;

    public VolumeDownloadService() {

    }

    @Inject ComicClient comicClient;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.d("+ onStartCommand(Intent, " + flags + ", " + startId + ")");

        // Injection runs on every start, reassigning comicClient before it is used below.
        ComicApplication.getObjectGraph().inject(this);

        // The system passes a null intent when it restarts the service; this path does nothing and
        // does not call stopSelf.
        if (intent == null) {
            return START_STICKY_COMPATIBILITY;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Logger2.e("  extras is null error");
            finishWithResult(Activity.RESULT_CANCELED);
            return START_STICKY_COMPATIBILITY;
        }

        if (extras.containsKey("volume_id")) {
            volumeId = extras.getLong("volume_id", -1);
        }
        // -1 is getLong's default, so a missing or negative id cancels with RESULT_CANCELED.
        if(volumeId < 0) {
            Logger2.e("  comic master id is null error");
            finishWithResult(Activity.RESULT_CANCELED);
            return START_STICKY_COMPATIBILITY;
        }

        // In free-read mode the comic id, not the volume id, goes into the download URL, so it
        // must be present and non-negative.
        if(((BillingSettings)getApplication()).isFreeReadEnabled()) {
            if (extras.containsKey("comic_id")) {
                comicId = extras.getLong("comic_id", -1);
            }
            if (comicId < 0) {
                Logger2.e("  comic master id is null error");
                finishWithResult(Activity.RESULT_CANCELED);
                return START_STICKY_COMPATIBILITY;
            }
        }
        // Read without a containsKey check, so a start without the extra sets it to -1;
        // startVolumeDownload always sends -1.
        comicMasterId = extras.getLong("comic_master_id", -1);
        Logger2.d("  volume id : " + volumeId);

        if (extras.containsKey("receiver")) {
            receiver = extras.getParcelable("receiver");
        }
        comicPageList = null;

        Preferences pp = new Preferences(this);
        Logger2.d("  extras.containsKey(EXTRA_STREAMING):" + extras.containsKey("streaming"));
        Logger2.d("  pp.getBoolean(R.string.pref_key_streaming, true):" + pp.getBoolean(R.string.pref_key_streaming, true));
        // An unset preference counts as true.
        if(pp.getBoolean(R.string.pref_key_streaming, true)) {

            if (!ComicContentManager.isVolumeDownloaded(this, volumeId)) {
                Logger2.w("  already downloading: " + volumeId);
                finishWithResult(Activity.RESULT_FIRST_USER);
                return START_STICKY_COMPATIBILITY;
            }

            DownloadHelper downloadHelper = DownloadHelper.getInstance(getApplicationContext());
            BillingSettings billingSettings = ((BillingSettings)getApplication());
            DownloadHelper.setUseAlternateHeaders(billingSettings.isFreeReadEnabled());
            // Records which volume the pending download belongs to before it is enqueued.
            pp.putLong(R.string.pref_volume_by_download_id, volumeId);
            VolumeInfo volumeRealm = VolumeInfo.loadVolumeRealmByComicId(getApplicationContext(), volumeId);
            // The title for the download comes from the comic record found through the volume's
            // own master id.
            ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(getApplicationContext(), volumeRealm.mComicMasterId);
            String downloadUrl = null;
            if(((BillingSettings)getApplication()).isFreeReadEnabled()) {
                pp.getString("download_id", "");
                downloadUrl = comicClient.getComicUrl(comicMasterId, comicId);
            } else {
                pp.getString("download_id", "");
                downloadUrl = comicClient.getComicUrl(comicMasterId, volumeId);
            }
            Logger2.v("  download url: " + downloadUrl);
            // Saves the volume's master id under download_id after the URL has been built.
            pp.putString("download_id", String.valueOf(volumeRealm.mComicMasterId));
            downloadId = downloadHelper.enqueue(downloadUrl, comicInfo.mComicName, volumeRealm.mVolumeName, volumeId);
            // State 1 is written after enqueue, so it is set only when enqueue returns without
            // throwing.
            ComicContentManager.setDownloadState(getApplicationContext(), volumeId, 1);
            Logger2.i("  start downloading: " + volumeId + ", download id:" + downloadId);
            // RESULT_FIRST_USER marks a started download; the same code is sent when the volume
            // check above fails.
            finishWithResult(Activity.RESULT_FIRST_USER);
        } else {

            // Repeats the steps of the branch above, so a change made there needs to be made here
            // as well.
            if (!ComicContentManager.isVolumeDownloaded(this, volumeId)) {
                Logger2.w("  already downloading: " + volumeId);
                finishWithResult(Activity.RESULT_FIRST_USER);
                return START_STICKY_COMPATIBILITY;
            }

            DownloadHelper downloadHelper = DownloadHelper.getInstance(getApplicationContext());
            BillingSettings billingSettings = ((BillingSettings)getApplication());
            DownloadHelper.setUseAlternateHeaders(billingSettings.isFreeReadEnabled());
            pp.putLong(R.string.pref_volume_by_download_id, volumeId);
            VolumeInfo volumeRealm = VolumeInfo.loadVolumeRealmByComicId(getApplicationContext(), volumeId);
            ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(getApplicationContext(), volumeRealm.mComicMasterId);
            String downloadUrl = null;
            if(((BillingSettings)getApplication()).isFreeReadEnabled()) {
                pp.getString("download_id", "");
                downloadUrl = comicClient.getComicUrl(comicMasterId, comicId);
            } else {
                pp.getString("download_id", "");
                downloadUrl = comicClient.getComicUrl(comicMasterId, volumeId);
            }
            Logger2.v("  download url: " + downloadUrl);
            pp.putString("download_id", String.valueOf(volumeRealm.mComicMasterId));
            downloadId = downloadHelper.enqueue(downloadUrl, comicInfo.mComicName, volumeRealm.mVolumeName, volumeId);
            ComicContentManager.setDownloadState(getApplicationContext(), volumeId, 1);
            Logger2.i("  start downloading: " + volumeId + ", download id:" + downloadId);
            finishWithResult(Activity.RESULT_FIRST_USER);
        }

        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Builds the reply bundle first, because stopSelf follows. The page list is added only when
     * set, and each start resets it to null.
     */
    private void finishWithResult(final int result) {
        Logger2.v("+ stopService(" + result + ")");
        if (receiver != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("download_id", downloadId);
            if (comicPageList != null) {
                bundle.putParcelable("comic_list", comicPageList);
            }
            receiver.send(result, bundle);
        }
        stopSelf();
        Preferences pp = new Preferences(getApplicationContext());

        // Lowers the counter by one for each finished start; the launch path raised it.
        pp.putInt("service_count_check", pp.getInt("service_count_check", 0) - 1);

        Logger2.d("service_count_check:" + pp.getInt("service_count_check", 0));
    }

    /**
     * Downloads one volume with no receiver, master id -1 and comic id 0; comic id 0 passes the
     * free-read check.
     */
    public static void startVolumeDownload(final Activity activity, long volumeId) {
        startDownloadService(activity, -1, 0, volumeId, null);

        Preferences pp = new Preferences(activity);

        pp.putInt("service_count_check", pp.getInt("service_count_check", 0) + 1);

        Logger2.d("service_count_check:" + pp.getInt("service_count_check", 0));
    }

    public static void startDownloadService(final Activity activity,
                                            long comicMasterId,
                                            long comicId,
                                            long volumeId,
                                            ResultReceiver receiver) {
        launchService(activity, comicMasterId, comicId, volumeId, receiver);
    }

    private static void launchService(final Activity activity, long comicMasterId, long comicId, long volumeId,
                                      ResultReceiver receiver) {

        Logger2.i("  startService streaming: " + false
                + " comicId:" + comicId
                + " volumeId:" + volumeId);

        // Keys must match those read in onStartCommand; a null receiver is read back as null
        // there, so no result is sent.
        Intent intent = new Intent(activity, VolumeDownloadService.class);
        intent.putExtra("comic_master_id", comicMasterId);
        intent.putExtra("comic_id", comicId);
        intent.putExtra("volume_id", volumeId);
        intent.putExtra("receiver", receiver);
        // onStartCommand only logs whether this extra exists; which branch runs depends on the
        // streaming preference.
        intent.putExtra("streaming", false);
        activity.startService(intent);

        Preferences pp = new Preferences(activity);

        // Raised after startService returns; finishWithResult lowers it by one when the start
        // completes.
        pp.putInt("service_count_check", pp.getInt("service_count_check", 0) + 1);

        Logger2.d("service_count_check:" + pp.getInt("service_count_check", 0));
    }

}
