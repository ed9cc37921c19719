/*
 * Abstract base holding the shared state of one ad slot: its load state, web view, size, timing
 * dates, listener, native ad params and three follow-up actions. loadContent starts a load by
 * resetting the render and load markers and deferring the HTML load to the handler. Subclasses
 * supply display, layout creation, load and the date getters.
 */
package jp.co.d.ads;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.widget.RelativeLayout;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

abstract class AdSlot {
    private final Handler handler;
    AdState2 state;
    protected AdAction parentAction;
    protected AdWebView webView;
    protected Date renderedDate;
    protected Map<String, String> extras;
    protected Date loadStartDate;
    protected Boolean loaded;
    protected Rect bounds;
    protected int width;
    protected int height;
    protected AdListener2 listener;
    protected AdAction primaryAction;
    protected AdAction secondaryAction;
    protected AdAction tertiaryAction;
    protected NativeAdParams adParams;
    protected Boolean visible;
    protected Date expireDate;
    protected boolean longClickFlag;

    AdSlot(AdAction action) {
        super();
        this.state = AdState2.NONE;
        // The no-argument Handler binds to the looper of the constructing thread, so a slot must
        // be built on a thread that has a Looper, and posted loads run on that thread.
        this.handler = new Handler();
        this.extras = new HashMap<>();
        this.loaded = false;
        this.bounds = null;
        this.width = 0;
        this.height = 0;
        this.listener = null;
        this.adParams = null;
        this.visible = false;
        this.expireDate = null;
        this.parentAction = action;
    }

    final void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    final void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    final void setAdParams(NativeAdParams params) {
        this.adParams = params;
    }

    final void loadContent(AdBase content) {
        this.state = AdState2.LODING;
        this.renderedDate = null;
        this.loaded = false;
        // Stamped before the post, so the measured load time includes the wait in the handler
        // queue before the web view receives the HTML.
        this.loadStartDate = new Date();
        // Posting defers the web view call, so state is already LODING when loadContent returns,
        // while loadHtml runs later on the handler's thread.
        this.handler.post(new AdLoadTask(this, content));
    }

    abstract void display(AdBase content, AdAction action, Rect rect, boolean z, boolean z2) throws AdException;

    abstract RelativeLayout createLayout(Activity activity);

    abstract void load();

    abstract Date getExpireDate();

    abstract Date getRenderedDate();

    final int getWidth() {
        return this.width;
    }

    final int getHeight() {
        return this.height;
    }
}
