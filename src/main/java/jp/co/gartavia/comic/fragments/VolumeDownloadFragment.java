/*
 * Downloads one volume and opens the page viewer once it is unpacked, finishing the host activity
 * with a result. onCreate reads the volume id and restores started and downloadId. onResume
 * registers the unzip receiver and then either opens the viewer at once or starts
 * VolumeDownloadService, and onPause unregisters the receiver. Progress and completion then arrive
 * through the receiver, and every exit goes through close, which sets the activity result with the
 * volume id and finishes.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.PageViewerActivity;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.content.VolumeDownloadService;
import jp.co.gartavia.comic.download.DownloadHelper;
import jp.co.gartavia.comic.model.dto.VolumeInfo;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

/**
 * 巻のダウンロードを行い、展開が済んだらビューアを開く。
 *
 * <p>
 * Argument "volume_id" (the volume's list id). Progress comes from the UNZIP_STATE broadcasts of
 * UnpackService (state 2 with progress, 4 done, 8 error). When the volume is ready the host gets
 * RESULT_OK and PageViewerActivity is started.
 * </p>
 */
public class VolumeDownloadFragment extends Fragment {
    private static final String ACTION_UNZIP_STATE = "jp.co.hpsys.comicviewer.action.UNZIP_STATE";

    /**
     * -1 means no volume_id argument was given.
     */
    public long volumeId = -1L;
    /**
     * Id handed back by the download service. It stays -1 until that reply arrives, and
     * cancelDownload removes a download only when the id is 0 or more.
     */
    private long downloadId = -1L;
    /**
     * Kept across recreation through the saved state, so a restored fragment does not start a
     * second download.
     */
    private boolean started;
    private ProgressBar progressBar;
    private TextView progressText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            volumeId = args.getLong("volume_id", -1L);
        }
        if (savedInstanceState != null) {
            started = savedInstanceState.getBoolean("started", false);
            downloadId = savedInstanceState.getLong("download_id", -1L);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_volume_download, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressText = (TextView) view.findViewById(R.id.text_progress);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("started", started);
        outState.putLong("download_id", downloadId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on every resume and removed on every pause, so progress
        // reaches this fragment only while it is resumed. These two calls must stay paired.
        IntentFilter filter = new IntentFilter(ACTION_UNZIP_STATE);
        // The broadcast comes from this app's own UnpackService.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(unzipReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(unzipReceiver, filter);
        }

        int state = ComicContentManager.getDownloadState(getActivity(), volumeId);
        // Already unpacked (or streamed before): open the viewer without downloading again.
        if (VolumeInfo.isBitOn(VolumeInfo.STATE_EXIST, state) || VolumeInfo.isBitOn(VolumeInfo.STATE_EXIST_EXTRA, state)) {
            openViewer();
            return;
        }
        // started is set before startDownload, so a later resume or a restore from saved state
        // skips the download even if the service has not replied yet.
        if (!started) {
            started = true;
            startDownload();
        }
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(unzipReceiver);
        super.onPause();
    }

    private void startDownload() {
        final FragmentActivity activity = getActivity();
        // A missing volume finishes the host at once with RESULT_CANCELED, and no download is
        // attempted.
        VolumeInfo volume = VolumeInfo.loadVolumeRealmByComicId(activity, volumeId);
        if (volume == null) {
            Logger2.w("  volume not found: " + volumeId);
            close(Activity.RESULT_CANCELED);
            return;
        }
        Logger2.i("+ startDownload(" + volume.mComicMasterId + ", " + volumeId + ")");
        VolumeDownloadService.startDownloadService(activity, volume.mComicMasterId, volumeId, volumeId,
                new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    // The receiver's handler is on the main looper, so onReceiveResult runs on the
                    // UI thread, where close can finish the activity.
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultData != null) {
                            downloadId = resultData.getLong("download_id", -1L);
                        }
                        // RESULT_FIRST_USER: queued (or already running); the broadcasts follow.
                        if (resultCode == Activity.RESULT_CANCELED) {
                            close(Activity.RESULT_CANCELED);
                        }
                    }
                });
    }

    /**
     * ダウンロード中の要求を取り消し、状態を初期値に戻す。
     */
    public void cancelDownload() {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        // Only a known download id is removed. The stored state is reset to 0 either way, even if
        // the service never replied.
        if (downloadId >= 0L) {
            DownloadHelper.getInstance(context).remove(downloadId);
        }
        ComicContentManager.setDownloadState(context, volumeId, 0);
        Logger2.i("  download canceled: " + volumeId);
    }

    private void openViewer() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, PageViewerActivity.class);
        intent.putExtra("volume_id", volumeId);
        // Streaming defaults to true when the preference has never been set.
        intent.putExtra("streaming", new Preferences(activity).getBoolean(R.string.pref_key_streaming, true));
        activity.startActivity(intent);
        // close runs after the viewer has been started, so the host returns RESULT_OK with the
        // volume id while the viewer opens.
        close(Activity.RESULT_OK);
    }

    private void close(int resultCode) {
        FragmentActivity activity = getActivity();
        // With no activity, or one already finishing, nothing is set, so a second close from a
        // late broadcast has no effect.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("volume_id", volumeId);
        activity.setResult(resultCode, data);
        activity.finish();
    }

    private final BroadcastReceiver unzipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other volumes are ignored; a broadcast without volume_id reads as -1.
            if (intent.getLongExtra("volume_id", -1L) != volumeId) {
                return;
            }
            int state = intent.getIntExtra("state", 0);
            if (state == VolumeInfo.STATE_UNPACKING) {
                int max = intent.getIntExtra("max_progress", 0);
                int progress = intent.getIntExtra("progress", 0);
                // A zero or missing max leaves the bar unchanged. With progress 30 and max 120,
                // the text reads "30 / 120".
                if (max > 0) {
                    progressBar.setMax(max);
                    progressBar.setProgress(progress);
                    progressText.setText(progress + " / " + max);
                }
            } else if (state == VolumeInfo.STATE_EXIST) {
                openViewer();
            } else if (state == VolumeInfo.STATE_ERROR) {
                Toast.makeText(context, R.string.unexpected_error_has_occurred, Toast.LENGTH_SHORT).show();
                close(Activity.RESULT_CANCELED);
            }
        }
    };
}
