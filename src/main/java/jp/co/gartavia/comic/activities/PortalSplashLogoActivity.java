/*
 * Shows the splash logo, starts two background ad info refreshes, then moves straight to
 * MainActivity and finishes itself. One refresh stores portal ad infos in AdInfoDatabase through
 * ApiComicClient. The other starts AppAdInfoUpdateService with a ResultReceiver that only logs the
 * result code. Neither result is awaited before MainActivity starts.
 */
package jp.co.gartavia.comic.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.ad.AppAdInfoUpdateService;
import jp.co.gartavia.comic.model.client.ApiComicClient;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.dto.AdInfoDatabase;
import jp.co.gartavia.comic.model.dto.ComicAdInfos;
import jp.co.raltato.comic.util.Logger2;

/**
 * 起動画面。ロゴを表示し、広告情報の取得を始めてからメイン画面へ進む。
 */
public class PortalSplashLogoActivity extends AppCompatActivity {
    /** 起動処理を済ませたか。URIから直接起動されたときに読まれる。 */
    public static boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portal_splash_logo);

        // Both requests finish in the background; MainActivity reloads the ad infos itself while
        // they are still missing.
        final AdInfoDatabase database = AdInfoDatabase.with(getApplicationContext());
        new ApiComicClient().getPortalAdInfos(getApplicationContext(), new Callback<ComicAdInfos>() {
            @Override
            public void onSuccess(ComicAdInfos infos) {
                database.SetComicAdInfos(infos);
            }

            @Override
            public void onError(Throwable e) {
                // An error is only logged, so the database keeps whatever infos it held before.
                Logger2.logException(e);
            }
        });
        Intent service = new Intent(this, AppAdInfoUpdateService.class);
        // The receiver's handler uses the main Looper, so onReceiveResult runs on the main thread
        // even after this activity has finished.
        service.putExtra("receiver", new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                Logger2.d("+ app ad info updated:" + resultCode);
            }
        });
        startService(service);

        // initialized is set before MainActivity starts, so code that reads it there already sees
        // true.
        initialized = true;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
