/*
 * Measures a WebView's place on screen. update reads the screen location, width and height in
 * pixels into rawBounds, and writes their dp values into bounds in the order x, y, width, height.
 * screenSize, maxSize and windowManager are left for MraidController.initialize to fill.
 */
package jp.co.privonia.gnadsdk.mraid;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;
import android.webkit.WebView;

import jp.co.privonia.gnadsdk.common.AdUtils;

public final class PositionTracker {
    private WebView webView;
    Point screenSize;
    Point maxSize;

    private int[] rawBounds;
    int[] bounds;
    WindowManager windowManager;
    Context context;

    public PositionTracker(Context context, WebView webView) {
        this.screenSize = new Point();
        this.maxSize = new Point();
        this.rawBounds = new int[4];
        // update rewrites this array in place, so anyone holding the reference sees each new
        // measurement.
        this.bounds = new int[4];
        this.webView = webView;
        this.context = context;
    }

    public final void update() {
        int[] location = new int[2];
        this.webView.getLocationOnScreen(location);
        this.rawBounds[0] = location[0];
        this.rawBounds[1] = location[1];
        this.rawBounds[2] = this.webView.getWidth();
        this.rawBounds[3] = this.webView.getHeight();
        this.bounds[0] = AdUtils.pxToDp(this.rawBounds[0], this.context);
        this.bounds[1] = AdUtils.pxToDp(this.rawBounds[1], this.context);
        this.bounds[2] = AdUtils.pxToDp(this.rawBounds[2], this.context);
        this.bounds[3] = AdUtils.pxToDp(this.rawBounds[3], this.context);
    }
}
