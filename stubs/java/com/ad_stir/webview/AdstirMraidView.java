// Stand-in for the adstir SDK's banner view, outside code: an empty view that loads no ad and takes no room.
package com.ad_stir.webview;

import android.app.Activity;
import android.view.View;

public class AdstirMraidView extends View {

    public enum AdSize {
        Size300x250
    }

    public final String mediaId;
    public final int spotNo;
    public final AdSize adSize;
    public final long interval;

    /**
     * The arguments are only stored. No ad is requested or refreshed at the interval, unlike the
     * SDK's view.
     */
    public AdstirMraidView(Activity activity, String mediaId, int spotNo, AdSize adSize, long interval) {
        super(activity);
        this.mediaId = mediaId;
        this.spotNo = spotNo;
        this.adSize = adSize;
        this.interval = interval;
    }

    /** With no ad to show, the view takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
