/*
 * Slot that renders the spot's HTML in its own AdWebView and tracks when that page is ready. The
 * page can finish before or after a show is asked for. onPageLoaded and load meet through the
 * loaded and showRequested flags, and whichever comes second calls showNow. A page that finishes
 * before any show is asked for tells its owner, which releases queued show requests. After the
 * page has loaded, link taps open an external viewer and count as clicks.
 */
package jp.co.d.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.Date;

/**
 * Slot showing the spot's HTML creative in an AdWebView.
 */
final class HtmlAdUnit extends AdSlot {

    /**
     * True for DIALOG spots, whose view fills its layout instead of taking the pixel size.
     */
    final boolean fullscreen;
    private final AdBase owner;
    /**
     * Set when load comes before the page has finished, so onPageLoaded shows the slot at once.
     */
    private boolean showRequested;

    HtmlAdUnit(AdBase owner, Context context, AdAction parent, boolean preload) throws AdException {
        super(parent);
        // A slot cannot be built before its spot's environment arrives; refresh and show turn this
        // exception into an error report.
        if (context == null || owner.environment == null) {
            throw new AdException(ErrorCode2.AD_NOT_READY);
        }
        this.owner = owner;
        this.fullscreen = owner.displayType == AdDisplayType.DIALOG;
        this.width = owner.right;
        this.height = owner.bottom;
        if (owner.environment.expireSeconds > 0) {
            // 1000L keeps the multiplication in long, so large expiries do not overflow int;
            // expire 300 gives now plus 300000 ms. An expiry of zero or less sets no date here.
            setExpireDate(new Date(System.currentTimeMillis() + owner.environment.expireSeconds * 1000L));
        }
        this.webView = new AdWebView(context);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                onPageLoaded();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Until the first page finishes, navigation stays inside the WebView so the
                // creative can load or redirect.
                if (!loaded) return false;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is needed because the context may not be an activity, as with the
                // application context used for preloaded slots.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
                parentAction.onClicked();
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Once the slot is in ERROR, onPageLoaded ignores a later finish and refresh drops
                // the slot.
                state = AdState2.ERROR;
                parentAction.onError(ErrorCode2.NETWORK);
            }
        });
    }

    private void onPageLoaded() {
        // onPageFinished can fire more than once; the loaded flag limits the ready handling to one
        // pass.
        if (loaded || state == AdState2.ERROR) return;
        loaded = true;
        renderedDate = new Date();
        // Only a loading slot becomes DISPLAYABLE; a slot in any other state keeps it.
        if (state == AdState2.LODING) state = AdState2.DISPLAYABLE;
        if (showRequested) {
            showNow();
        } else {
            // Wakes the owner's queued shows, which may pick this slot through getFirstSlot.
            owner.onSlotReady();
        }
    }

    /**
     * The action attaches the layout and then calls load().
     */
    @Override
    void display(AdBase content, AdAction action, Rect rect, boolean move, boolean noCache) throws AdException {
        if (action == null) throw new AdException(ErrorCode2.PARAM);
        bounds = rect;
        // The ShowAdBeforeTask is kept as primaryAction and run by showNow once the page is ready.
        primaryAction = new ShowAdBeforeTask(this, rect, move, noCache, content);
        tertiaryAction = action;
        // Called synchronously, so the action's own work, such as showing the dialog, happens
        // before display returns.
        action.onLoaded();
    }

    @Override
    RelativeLayout createLayout(Activity activity) {
        // A view can have only one parent; without this removal, laying out the slot again would
        // make addView throw IllegalStateException.
        if (webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
        RelativeLayout layout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams params = fullscreen
                ? new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                : new RelativeLayout.LayoutParams(width, height);
        layout.addView(webView, params);
        return layout;
    }

    /**
     * Runs ShowAdBefore and reports loaded once the page is ready.
     */
    @Override
    void load() {
        showRequested = true;
        // While the page is still loading, only the flag is set, and onPageLoaded completes the
        // show.
        if (loaded) showNow();
    }

    private void showNow() {
        showRequested = false;
        state = AdState2.DISPLAING;
        visible = true;
        // The ShowAdBefore step runs before the parent is told, so listeners hear onLoaded after
        // the script call has been made.
        if (primaryAction != null) primaryAction.onLoaded();
        parentAction.onLoaded();
    }

    @Override
    Date getExpireDate() {
        return expireDate;
    }

    @Override
    Date getRenderedDate() {
        // Set when the page first finishes loading.
        return renderedDate;
    }
}
