/*
 * Drives an MRAID ad page inside a WebView by running JavaScript calls on window.mraidbridge.
 * setState records the state and reports it to the page. initialize posts a task that measures the
 * screen into the shared PositionTracker, sends the max size and the ready event, sets the DEFAULT
 * state and reports the position. updatePosition reports the web view's bounds in dp. Every call
 * goes through callBridge, which does nothing while the state is NONE.
 */
package jp.co.privonia.gnadsdk.mraid;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import jp.co.privonia.gnadsdk.common.AdUtils;
import jp.co.privonia.gnadsdk.common.SdkLogger;

import org.json.JSONObject;

public final class MraidController {

    public enum MraidState {
        NONE, LOADING, DEFAULT, RESIZED, EXPANDED, HIDDEN,
    }

    private final String bridgeName;
    WebView webView;
    private Context context;
    MraidController self;
    SdkLogger messageSender;
    MraidState state;
    /**
     * Created in the constructor, so it posts to the Looper of the thread that built the
     * controller.
     */
    private final Handler handler;
    /**
     * currentPosition ends up sharing the tracker's bounds array, while lastPosition is a separate
     * copy of the values last sent.
     */
    private int[] currentPosition;
    private int[] lastPosition;

    PositionTracker positionTracker;
    private String baseUrl;

    public MraidController(Context context, WebView webView, SdkLogger messageSender, String baseUrl) {
        this.bridgeName = "GNSMraid";
        this.handler = new Handler();
        this.currentPosition = new int[4];
        this.lastPosition = new int[4];
        this.webView = webView;
        this.context = context;
        this.self = this;
        this.messageSender = messageSender;

        this.state = MraidState.NONE;
        this.positionTracker = new PositionTracker(this.context, this.webView);
        this.baseUrl = baseUrl;
    }

    /**
     * Logs the script under getIdentifier, then runs it; for example, callBridge("setMaxSize",
     * "360,640") loads javascript:window.mraidbridge.setMaxSize(360,640);.
     */
    public final void callBridge(String eventName, String arg) {
        if (this.state != MraidState.NONE) {
            this.messageSender.log(Log.INFO, this.getIdentifier(), "javascript:window.mraidbridge." + eventName + "(" + arg + ");");
            this.webView.loadUrl("javascript:window.mraidbridge." + eventName + "(" + arg + ");");
        }
    }

    public final void initialize() {
        // Runs later on the handler's thread, not inside initialize. The state must already be off
        // NONE by then for setMaxSize and notifyReadyEvent to reach the page, because
        // setState(DEFAULT) comes after them.
        handler.post(new Runnable() {

            @Override
            public final void run() {
                PositionTracker tracker = self.positionTracker;
                // Fills the tracker's package-private screen fields; maxSize receives the screen
                // size converted to dp.
                tracker.windowManager = (WindowManager) tracker.context.getSystemService(Context.WINDOW_SERVICE);
                tracker.windowManager.getDefaultDisplay().getSize(tracker.screenSize);
                tracker.maxSize.x = AdUtils.pxToDp(tracker.screenSize.x, tracker.context);
                tracker.maxSize.y = AdUtils.pxToDp(tracker.screenSize.y, tracker.context);
                Point maxSize = self.positionTracker.maxSize;
                if (maxSize != null) {
                    self.callBridge("setMaxSize", maxSize.x + "," + maxSize.y);
                }
                self.callBridge("notifyReadyEvent", "");
                self.setState(MraidController.MraidState.DEFAULT);
                self.updatePosition();

            }
        });
    }

    public final void updatePosition() {
        this.positionTracker.update();
        // This assigns the tracker's own array rather than a copy, so the next update also changes
        // currentPosition.
        this.currentPosition = this.positionTracker.bounds;
        if (lastPosition[0] != this.currentPosition[0] || lastPosition[1] != this.currentPosition[1]
                || lastPosition[2] != 0 || lastPosition[2] != this.currentPosition[2] || lastPosition[3] != 0
                || lastPosition[3] != this.currentPosition[3]) {
            // Copied element by element so that lastPosition stays independent of the tracker's
            // array.
            lastPosition[0] = this.currentPosition[0];
            lastPosition[1] = this.currentPosition[1];
            lastPosition[2] = this.currentPosition[2];
            lastPosition[3] = this.currentPosition[3];
            this.callBridge("setCurrentPosition", lastPosition[0] + "," + lastPosition[1] + "," + lastPosition[2] + "," + lastPosition[3]);
        }
    }

    public final void setViewable(Boolean isViewable) {
        this.callBridge("setIsViewable", isViewable.toString());
    }

    public final void setState(MraidState newState) {
        // The state is stored before the bridge call, so setState(LOADING) is itself delivered;
        // NONE maps to no string and sends nothing.
        this.state = newState;
        String s = null;
        if (newState == MraidState.LOADING) {
            s = "loading";
        } else if (newState == MraidState.DEFAULT) {
            s = "default";
        } else if (newState == MraidState.RESIZED) {
            s = "resized";
        } else if (newState == MraidState.EXPANDED) {
            s = "expanded";
        } else if (newState == MraidState.HIDDEN) {
            s = "hidden";
        }
        if (s != null) {
            // quote wraps the name in JSON quotes, so the page receives setState("default") with a
            // string argument.
            this.callBridge("setState", JSONObject.quote(s));
        }
    }
    /**
     * For example, a baseUrl of "u" gives "u>GNSMraid", which callBridge uses as its log tag.
     */
    public final String getIdentifier() {
        return this.baseUrl + ">" + this.bridgeName;
    }
}
