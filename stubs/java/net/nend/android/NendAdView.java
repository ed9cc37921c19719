// Stand-in for the nend SDK's banner view, outside code: an empty view; loadAd() fetches nothing, so the view
// takes no room.
package net.nend.android;

import android.content.Context;
import android.view.View;

public class NendAdView extends View {
    public final int spotId;
    public final String apiKey;
    public boolean loadRequested;

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    public void loadAd() {
        loadRequested = true;
    }

    /** With no ad to show, the view takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
