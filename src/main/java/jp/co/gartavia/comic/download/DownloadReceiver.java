/*
 * Turns a DownloadManager completion broadcast into an unpack job. On ACTION_DOWNLOAD_COMPLETE it
 * queries DownloadManager for the finished download. It reads the target volume id and a temporary
 * directory from Preferences, then starts UnpackService with the volume id and a file path. A
 * counter in preferences goes up by one after each service start. The volume id and directory must
 * already be stored in Preferences when the broadcast arrives, since the broadcast itself supplies
 * neither.
 */
package jp.co.gartavia.comic.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

/**
 * 漫画画像のダウンロード通知を受けるレシーバー. <br>
 */
public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.d("+ onReceive(Context, Intent)");
        Bundle bundle = intent.getExtras();
        // Without extras there is no download id, so the broadcast is ignored.
        if (bundle == null) {
            Logger2.w("  extras is null");
            return;
        }
        String action = intent.getAction();
        Logger2.d("  action : " + action);
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            long downloadId = bundle.getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // -1 is the default when the id extra is absent; any negative id stops processing
            // here.
            if (downloadId < 0) {
                Logger2.w("  invalid download id");
                return;
            }
            Logger2.i("  download id:" + downloadId);
                for (String key : bundle.keySet()) {
                    Logger2.d("  " + key + " : " + bundle.get(key).toString());
                }
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor c = null;
                try {
                    c = downloadManager.query(query);
                    // With no row, for example when the download was removed, nothing is started.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                        int columnStatus = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        Preferences preferences = new Preferences(context);
                        // 一時格納場所
                        String file_dir = preferences.getString(R.string.pref_key_download_file_tmp_dir, "");
                        Logger2.d("onReceive file_dir : " + file_dir);
                        Logger2.d("status : " + c.getString(columnStatus));
                        // The volume comes from one stored preference, not from downloadId; it is
                        // 0 if none was stored.
                        long volumeId = preferences.getLong(R.string.pref_volume_by_download_id, 0L);
                        Logger2.v("volumeId : " + volumeId);
                        Intent Unpacking = new Intent(context, UnpackService.class);
                        Unpacking.putExtra("volume_id", volumeId);

                        Logger2.d("SDK_INT:" + Build.VERSION.SDK_INT);
                        // Up to API 22 the service gets the local filename DownloadManager
                        // reports. From API 23 on it gets the stored temporary directory instead,
                        // which is empty if none was saved.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            Unpacking.putExtra("file_path", c.getString(columnIndex));
                        } else {
                            Unpacking.putExtra("file_path", file_dir);
                        }
                        context.startService(Unpacking);
                        // Read, add one, write back: a stored 3 becomes 4.
                        int count = preferences.getInt("service_count_check", 0);
                        int bbb = count + 1;
                        preferences.putInt("service_count_check", bbb);
                        Logger2.d("service_count_check:" + preferences.getInt("service_count_check", 0));
                    }
                } catch (Exception e) {
                    // Any failure in the query or the service start is logged, and the finally
                    // block still closes the cursor.
                    Logger2.logException(e);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
        } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            // TODO ダウンロード完了通知がクリックされた場合の処理
        }
    }
}
