// Stand-in for the nend SDK's full-board ad loader, outside code: every load fails with
// FAILED_AD_REQUEST (no ad is fetched).
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NendAdFullBoardLoader {

    public enum FullBoardAdError {
        FAILED_AD_REQUEST,
        INVALID_AD_SPACES,
        FAILED_DOWNLOAD_IMAGE
    }

    public interface Callback {
        void onSuccess(NendAdFullBoard ad);

        void onFailure(FullBoardAdError error);
    }

    public final int spotId;
    public final String apiKey;

    public NendAdFullBoardLoader(Context context, int spotId, String apiKey) {
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    public void loadAd(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(FullBoardAdError.FAILED_AD_REQUEST);
            }
        });
    }
}
