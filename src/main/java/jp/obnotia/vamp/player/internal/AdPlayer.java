/*
 * Runs one ad from VAST text to the end of playback. loadVast parses the XML and, on a new thread,
 * downloads the media into the disk cache. It stores the parsed ad and reports onReceive, or
 * onFail on any failure. show then registers an AdBroadcastReceiver under a fresh identifier and
 * starts VAMPPlayerActivity with the ad and both identifiers as extras. Events broadcast back from
 * the player arrive through the BroadcastListener methods, which forward them to the
 * PlayerCallback. close and release depend on the receiver that show created, and release clears
 * the callback so nothing reaches the owner afterwards.
 */
package jp.obnotia.vamp.player.internal;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import jp.obnotia.vamp.player.EndCard;
import jp.obnotia.vamp.player.ReportMapBuilder;
import jp.obnotia.vamp.player.VAMPPlayerActivity;
import jp.obnotia.vamp.player.VAMPPlayerError;
import jp.obnotia.vamp.player.VAMPPlayerReport;
import jp.obnotia.vamp.player.vast.VastAd;

/**
 * VAST controller: parses the document, caches the movie, starts the player activity and turns
 * its broadcasts into {@link PlayerCallback} events.
 */
public final class AdPlayer implements AdBroadcastReceiver.BroadcastListener {
    private final Activity activity;
    /**
     * Cleared by release. Every delivery checks it for null, so events after release, including a
     * download that finishes later, are dropped.
     */
    private PlayerCallback callback;
    private String baseUrl;
    private VastAd ad;
    private AdBroadcastReceiver receiver;
    /**
     * The receiver created in show listens under this id. It changes on every show call.
     */
    private long identifier;
    /**
     * close() sends its close broadcast addressed to this id, which show also passes to the player
     * activity as a second identifier.
     */
    private long hostIdentifier;

    public AdPlayer(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /** Base URL against which relative media URLs are resolved. */
    public void setBaseUrl(String baseUrl, boolean unused) {
        this.baseUrl = baseUrl;
    }

    /** Parses the VAST and downloads its movie on a worker thread; reports onReceive or onFail. */
    public void loadVast(final String xml) {
        // A null xml, or a document with no MediaFile text, fails at once on the caller's thread
        // with VAST_PARSE_ERROR. No worker thread is started in that case.
        final VastAd parsed = xml != null ? VastAd.parse(xml) : null;
        if (parsed == null) {
            fail(VAMPPlayerError.VAST_PARSE_ERROR, "VAST has no playable media.", null);
            return;
        }
        // Everything in run(), including onDownloadStart, onReceive and the fail() callbacks,
        // executes on this new thread, not the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A relative media path is resolved against baseUrl, so a base ending in
                    // "/ads/" with "m.mp4" gives ".../ads/m.mp4". A media value that is already
                    // absolute replaces the base entirely. Without a base, the media text must be
                    // an absolute URL, or a MalformedURLException goes to the catch below.
                    URL url = baseUrl != null ? new URL(new URL(baseUrl), parsed.getMediaFile()) : new URL(parsed.getMediaFile());
                    if (callback != null) {
                        callback.onDownloadStart(url.toString());
                    }
                    // The cache folder is created or checked before any network access. A folder
                    // that cannot be written stops the load with CACHE_SERVICE_ERROR.
                    if (!CacheInitializer.initializeDiskCache(activity)) {
                        fail(VAMPPlayerError.CACHE_SERVICE_ERROR, "initializeDiskCache returned false.", parsed);
                        return;
                    }
                    // The name is "movie_" plus the hex hashCode of the full resolved URL. Loading
                    // the same URL again therefore writes to the same file and replaces its
                    // contents.
                    File file = new File(CacheInitializer.getCacheDir(activity), "movie_" + Integer.toHexString(url.toString().hashCode()));
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    // The connection may take up to 10 s to open, and each read may block for up
                    // to 30 s.
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(30000);
                    // Only status 200 is accepted. A 206, 304 or 404, for example, ends the load
                    // with MEDIA_DOWNLOAD_ERROR, and the message carries that status.
                    if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        fail(VAMPPlayerError.MEDIA_DOWNLOAD_ERROR, "media status " + c.getResponseCode(), parsed);
                        return;
                    }
                    InputStream in = c.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    // Copies the body in 8 KB chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    c.disconnect();
                    // From here on getMovieUri returns the local file URI instead of the remote
                    // media URL.
                    parsed.setMovieFile(file.toURI().toString());
                    // The ad is stored only after a complete download. The broadcast handlers and
                    // show read this field.
                    ad = parsed;
                    if (callback != null) {
                        callback.onReceive(ReportMapBuilder.build(parsed));
                    }
                } catch (Exception e) {
                    fail(VAMPPlayerError.MEDIA_DOWNLOAD_ERROR, String.valueOf(e), parsed);
                }
            }
        }).start();
    }

    /**
     * Stores the last error first, then notifies the callback. vastAd is null when parsing failed.
     * The Throwable is constructed here, so the report names this class and this method's line.
     */
    private void fail(VAMPPlayerError error, String message, VastAd vastAd) {
        VAMPPlayerReport.setLastError(new VAMPPlayerReport(new Throwable(), error, message));
        if (callback != null) {
            callback.onFail(ReportMapBuilder.build(vastAd), error);
        }
    }

    /** Starts the player activity for the loaded ad. */
    public void show(Activity activity) {
        // Both ids are generated fresh on each show. The receiver is registered before the
        // activity starts so that no early broadcast is missed.
        identifier = AdBroadcastReceiver.generateIdentifier();
        hostIdentifier = AdBroadcastReceiver.generateIdentifier();
        receiver = new AdBroadcastReceiver(identifier, this);
        // The receiver is registered on the activity passed to this method, not on the one given
        // to the constructor.
        receiver.register(activity);
        Intent intent = new Intent(activity, VAMPPlayerActivity.class);
        // The player activity gets the ad wrapped in AdData together with a new AdTracker. The
        // third AdData argument is null.
        intent.putExtra("jp.obnotia.vamp.player.AdConfigurationKey", new AdData(ad, new AdTracker(), null));
        intent.putExtra("jp.obnotia.vamp.player.AdBroadcastIdentifier", identifier);
        intent.putExtra("jp.obnotia.vamp.player.AdBroadcastIdentifier2", hostIdentifier);
        activity.startActivity(intent);
    }

    /** Asks a showing player activity to close. */
    public void close() {
        // Does nothing before show has created a receiver, or after release has cleared it.
        if (receiver != null) {
            AdBroadcastReceiver.sendClose(activity, hostIdentifier, false);
        }
    }

    /**
     * Safe to call more than once: the receiver is unregistered only once, and the callback is
     * then dropped.
     */
    public void release() {
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
        callback = null;
    }

    @Override
    public void onPlay() {
        if (callback != null) callback.onPlay(ReportMapBuilder.build(ad));
    }

    @Override
    public void onComplete() {
        // Reports completion first, then asks the owner for an end card. A non-null card is shown
        // on the constructor's activity, not on the player activity.
        if (callback == null) {
            return;
        }
        Map<String, String> report = ReportMapBuilder.build(ad);
        callback.onComplete(report);
        final EndCard endCard = callback.onShowEndCard(report);
        if (endCard != null) {
            endCard.show(activity);
        }
    }

    @Override
    public void onClose(boolean isCancel, boolean isCloseWithAdClick) {
        // The callback is captured before release() clears it. The receiver is therefore
        // unregistered, and the owner still gets this final onClose.
        PlayerCallback cb = callback;
        release();
        if (cb != null) cb.onClose(ReportMapBuilder.build(ad), isCancel, isCloseWithAdClick);
    }

    @Override
    public void onFail(VAMPPlayerError error) {
        // Same order as onClose: unregister first, then deliver the failure through the captured
        // callback.
        PlayerCallback cb = callback;
        release();
        // A null error from the broadcast is replaced with UNKNOWN, so the owner never receives
        // null.
        if (cb != null) cb.onFail(ReportMapBuilder.build(ad), error != null ? error : VAMPPlayerError.UNKNOWN);
    }

    @Override
    public void onSendBeacon(String beaconType, Map<String, String> beaconInfo) {
        // Beacon events pass through unchanged, with no report map.
        if (callback != null) callback.onSendBeacon(beaconType, beaconInfo);
    }
}
