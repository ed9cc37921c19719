// Stand-in for the AdGeneration SDK's ad view, outside code: an empty view that loads nothing; start()
// reports onFailedToReceiveAd(NO_AD) to the listener, and with no ad to show the view takes no room (GONE).
package com.socdm.d.adgeneration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class ADG extends View {

    public enum AdFrameSize {
        SP(320, 50),
        LARGE(320, 100),
        RECT(300, 250),
        TABLET(728, 90),
        FREE(0, 0);

        private int width;
        private int height;

        AdFrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public AdFrameSize setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public String locationId;
    public AdFrameSize adFrameSize = AdFrameSize.SP;
    public double adScale = 1.0;
    public boolean expandFrame;
    public boolean usePartsResponse;
    public boolean informationIconViewDefault = true;
    public boolean started;
    private ADGListener listener;

    public ADG(Context context) {
        super(context);
    }

    public void setExpandFrame(boolean expandFrame) {
        this.expandFrame = expandFrame;
    }

    public void setAdFrameSize(AdFrameSize size) {
        this.adFrameSize = size;
    }

    public void setAdScale(double scale) {
        this.adScale = scale;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    public void setUsePartsResponse(boolean use) {
        this.usePartsResponse = use;
    }

    public void setInformationIconViewDefault(boolean show) {
        this.informationIconViewDefault = show;
    }

    /**
     * Unlike the SDK, which requests an ad, this posts NO_AD to the main looper; a pause() before
     * that runs skips both the callback and the hiding.
     */
    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null)
                    listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
                if (started)
                    setVisibility(GONE);
            }
        });
    }

    public void pause() {
        started = false;
    }
}
