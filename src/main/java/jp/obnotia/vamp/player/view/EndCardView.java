/*
 * Layers the end-card web content, an install button, a close button and a hidden notice popup in
 * one frame. The owner calls setup to choose whether the install button shows and to set the
 * auto-install flag, then showContent to load a URL or HTML. handleInstallClick, for an install
 * tap during playback, sets the auto-install flag and shows the popup until it is tapped or
 * closePopup is called. Button listeners are attached by PlayerView through the package-visible
 * fields.
 */
package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Screen shown after the movie: the end-card content, a close button, and a notice popup for an
 * install tap made during playback.
 */
public class EndCardView extends FrameLayout {
    private final boolean cancelable;
    private final WebView contentView;
    private final TextView popupView;
    /**
     * Package-visible so that PlayerView can attach its click listener; this class sets none.
     */
    final TextView closeButton;
    /**
     * Package-visible for the same reason: PlayerView routes taps on it as "install_button".
     */
    final TextView installButton;
    private String installUrl;
    /**
     * Set by setup, setAutoInstall and handleInstallClick, and read back by the owner through
     * isAutoInstall.
     */
    private boolean autoInstall;

    public EndCardView(Context context, boolean cancelable) {
        super(context);
        this.cancelable = cancelable;
        setBackgroundColor(Color.BLACK);

        // Children are drawn in the order they are added, so the web view sits at the bottom and
        // the popup, added last, covers everything.
        contentView = new WebView(context);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        installButton = new TextView(context);
        installButton.setText("Install");
        installButton.setTextColor(Color.WHITE);
        addView(installButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        closeButton = new TextView(context);
        closeButton.setText("\u00d7");
        closeButton.setTextColor(Color.WHITE);
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        popupView = new TextView(context);
        popupView.setText("The install page opens when the video ends.");
        popupView.setBackgroundColor(Color.DKGRAY);
        popupView.setTextColor(Color.WHITE);
        popupView.setVisibility(View.GONE);
        addView(popupView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Tapping the popup hides it; nothing else is reported.
        popupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });
    }

    public void setOrientation(int orientation) {
        // Changes only the text gravity inside the install button: END in landscape, centered
        // otherwise.
        installButton.setGravity(orientation == Configuration.ORIENTATION_LANDSCAPE ? Gravity.END : Gravity.CENTER);
    }

    public void setup(String installUrl, boolean autoInstall) {
        this.installUrl = installUrl;
        this.autoInstall = autoInstall;
        // A null URL hides the install button; any non-null URL shows it.
        installButton.setVisibility(installUrl != null ? View.VISIBLE : View.GONE);
        // A non-cancelable player shows the close button only on the end card.
        closeButton.setVisibility(View.VISIBLE);
    }

    void showContent(String content) {
        if (content == null) {
            return;
        }
        // Any string starting with "http", https included, is loaded as a URL. Everything else is
        // rendered as HTML with no base URL. A null string leaves the view as it is.
        if (content.startsWith("http")) {
            contentView.loadUrl(content);
        } else {
            contentView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public boolean isPopupShowing() {
        return popupView.getVisibility() == View.VISIBLE;
    }

    public void closePopup() {
        popupView.setVisibility(View.GONE);
    }

    /** An install tap during playback: remember it and tell the user the page opens afterwards. */
    public void handleInstallClick() {
        // The flag stays set, so the owner can open the install page later. The popup stays
        // visible until it is tapped or closePopup is called.
        autoInstall = true;
        popupView.setVisibility(View.VISIBLE);
    }
}
