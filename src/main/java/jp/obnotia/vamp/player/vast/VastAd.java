/*
 * Builds a VAST ad from XML by looking up elements by tag name anywhere in the document. It keeps
 * media, click, end-card and tracking URLs. The track methods send beacons, each call on its own
 * background thread, and advance progressState, which isBeforeStart, isCompleted and
 * isCompletionTracked read back. trackProgress fires each progress tracker once, as playback time
 * or percentage passes its offset. Click helpers send click beacons and open URLs through the
 * given activity.
 */
package jp.obnotia.vamp.player.vast;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import jp.obnotia.vamp.player.model.PlayerAction;
import jp.obnotia.vamp.player.model.ProgressState;
import jp.obnotia.vamp.utils.Logger2;

/**
 * A VAST 2/3 inline ad: media, click-through, end card and tracking URLs, plus playback state.
 */
public class VastAd implements Serializable {
    private String adSystem;
    private String adTitle;
    private String adType;
    private String duration;
    /**
     * The remote URL from the MediaFile element, which may be relative to AdPlayer's base URL.
     */
    private String mediaFile;
    /**
     * A local file URI set after download. When present, getMovieUri prefers it over mediaFile.
     */
    private String movieFile;
    private String poster;
    private String clickThrough;
    private String endCardContent;
    private String endCardClickThrough;
    private Creative creative;
    private final ArrayList<String> impressions = new ArrayList<>();
    private final ArrayList<String> clickTrackings = new ArrayList<>();
    /**
     * Tracking URLs grouped by their event attribute, kept in document order. Progress events go
     * to progressTrackings instead.
     */
    private final HashMap<String, ArrayList<String>> trackings = new HashMap<>();
    /**
     * Each entry is {offset attribute, URL} from a progress Tracking element.
     */
    private final ArrayList<String[]> progressTrackings = new ArrayList<>();
    /**
     * Holds "offset URL" keys of progress trackers already sent, so each pair fires at most once.
     */
    private final HashSet<String> firedProgress = new HashSet<>();
    private final HashMap<String, String> playerOptions = new HashMap<>();

    private float currentPosition;
    private ProgressState progressState = ProgressState.BEFORE_START;
    private boolean completionTracked;
    private int playMode;

    /** Parses a VAST document; null when it holds no inline linear ad with a media file. */
    public static VastAd parse(String xml) {
        try {
            // The XML is handed to the parser as UTF-8 bytes. getElementsByTagName searches the
            // whole document, so each single-valued field takes the first non-empty element with
            // that name, whatever its parent.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            VastAd ad = new VastAd();
            ad.adSystem = text(doc, "AdSystem");
            ad.adTitle = text(doc, "AdTitle");
            ad.adType = text(doc, "AdType");
            ad.duration = text(doc, "Duration");
            ad.mediaFile = text(doc, "MediaFile");
            ad.clickThrough = text(doc, "ClickThrough");
            // The end-card content is the first StaticResource text, which showContent later
            // treats as either a URL or HTML.
            ad.endCardContent = text(doc, "StaticResource");
            ad.endCardClickThrough = text(doc, "CompanionClickThrough");
            ad.impressions.addAll(texts(doc, "Impression"));
            ad.clickTrackings.addAll(texts(doc, "ClickTracking"));
            NodeList trackingNodes = doc.getElementsByTagName("Tracking");
            for (int i = 0; i < trackingNodes.getLength(); i++) {
                Element e = (Element) trackingNodes.item(i);
                String event = e.getAttribute("event");
                // Tracking URLs are trimmed, but unlike texts() an empty one is still kept.
                String url = e.getTextContent().trim();
                if ("progress".equals(event)) {
                    ad.progressTrackings.add(new String[]{e.getAttribute("offset"), url});
                } else {
                    // Creates the list for an event the first time it appears; later Tracking
                    // elements for the same event are appended.
                    if (!ad.trackings.containsKey(event)) {
                        ad.trackings.put(event, new ArrayList<String>());
                    }
                    ad.trackings.get(event).add(url);
                }
            }
            NodeList creatives = doc.getElementsByTagName("Creative");
            // Only the first Creative element is checked. A missing apiFramework attribute yields
            // "" from getAttribute, so apc is false.
            String framework = creatives.getLength() > 0 ? ((Element) creatives.item(0)).getAttribute("apiFramework") : "";
            ad.creative = new Creative("apc".equals(framework), ad.adSystem);
            // A document without a non-empty MediaFile counts as unplayable and gives null, even
            // if everything else parsed.
            return TextUtils.isEmpty(ad.mediaFile) ? null : ad;
        } catch (Exception e) {
            Logger2.error("VAST parse error", e);
            return null;
        }
    }

    /**
     * Returns the first non-empty trimmed text for the tag, or null if there is none.
     */
    private static String text(Document doc, String tag) {
        List<String> all = texts(doc, tag);
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Collects trimmed text of every element with the tag, in document order, skipping
     * whitespace-only ones.
     */
    private static List<String> texts(Document doc, String tag) {
        ArrayList<String> list = new ArrayList<>();
        NodeList nodes = doc.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            String value = nodes.item(i).getTextContent().trim();
            if (!value.isEmpty()) {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * Converts "HH:MM:SS" or "HH:MM:SS.mmm" to milliseconds. For example, "01:02:03.5" gives
     * (3600+120+3.5)*1000 = 3723500. Null, or anything without exactly three colon-separated
     * parts, gives 0. Non-numeric parts throw NumberFormatException.
     */
    private static int parseTime(String time) {
        if (time == null) {
            return 0;
        }
        String[] parts = time.trim().split(":");
        if (parts.length != 3) {
            return 0;
        }
        return (int) ((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2])) * 1000);
    }

    public Creative getCreative() {
        return creative;
    }

    public String getAdSystem() {
        return adSystem;
    }

    public String getMediaFile() {
        return mediaFile;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getDuration() {
        return duration;
    }

    public String getAdType() {
        return adType;
    }

    /** Local copy of the media file once downloaded. */
    public void setMovieFile(String path) {
        movieFile = path;
    }

    public Uri getMovieUri() {
        // Prefers the downloaded file, then the remote media URL, and returns null when neither is
        // set.
        return movieFile != null ? Uri.parse(movieFile) : (mediaFile != null ? Uri.parse(mediaFile) : null);
    }

    public Uri getPosterUri() {
        return poster != null ? Uri.parse(poster) : null;
    }

    public HashMap<String, String> getPlayerOptions() {
        return playerOptions;
    }

    public String getEndCardContent() {
        return endCardContent;
    }

    /**
     * Returns the CompanionClickThrough text.
     */
    public String getEndCardSettings() {
        return endCardClickThrough;
    }

    public float getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(float currentPosition) {
        this.currentPosition = currentPosition;
    }

    public ProgressState getProgressState() {
        return progressState;
    }

    /**
     * Reaching COMPLETE also latches completionTracked. That flag stays true even if the state is
     * later set back.
     */
    public void setProgressState(ProgressState progressState) {
        this.progressState = progressState;
        if (progressState == ProgressState.COMPLETE) {
            completionTracked = true;
        }
    }

    /**
     * Both BEFORE_START and IMPRESSION count as before start, because both come ahead of START in
     * declaration order.
     */
    public boolean isBeforeStart() {
        return progressState.compareTo(ProgressState.START) < 0;
    }

    public boolean isCompleted() {
        return progressState == ProgressState.COMPLETE;
    }

    public boolean isCompletionTracked() {
        return completionTracked;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    /**
     * Sends all Impression URLs and moves the state to IMPRESSION, even when there are no
     * impression URLs.
     */
    public void trackImpression() {
        send(impressions);
        progressState = ProgressState.IMPRESSION;
    }

    public void trackStart() {
        trackEvent("start", ProgressState.START);
    }

    public void trackFirstQuartile() {
        trackEvent("firstQuartile", ProgressState.FIRST_QUARTILE);
    }

    public void trackMidpoint() {
        trackEvent("midpoint", ProgressState.MIDPOINT);
    }

    public void trackThirdQuartile() {
        trackEvent("thirdQuartile", ProgressState.THIRD_QUARTILE);
    }

    public void trackComplete() {
        trackEvent("complete", ProgressState.COMPLETE);
    }

    /**
     * Resume, creativeView and action beacons leave progressState unchanged. An event with no
     * Tracking entries sends nothing.
     */
    public void trackResume() {
        send(trackings.get("resume"));
    }

    public void trackEndCard() {
        send(trackings.get("creativeView"));
    }

    public void trackAction(PlayerAction action) {
        send(trackings.get(action.getEvent()));
    }

    /** Sends each progress tracker once, when playback passes its offset (time or percent). */
    public void trackProgress(int currentMs, int percent) {
        // An offset ending in "%" is compared with percent, so "25%" fires at percent 25 or more.
        // Any other offset is read by parseTime, so "00:00:10" fires once currentMs reaches 10000.
        // A malformed time offset gives 0, so it fires on the first call.
        for (String[] tracker : progressTrackings) {
            String offset = tracker[0];
            boolean reached = offset.endsWith("%")
                    ? percent >= Integer.parseInt(offset.substring(0, offset.length() - 1).trim())
                    : currentMs >= parseTime(offset);
            // The reached check comes first, so an entry is recorded only when it is actually
            // sent. Set.add returns false for a key already sent, which keeps each offset/URL pair
            // to one beacon.
            if (reached && firedProgress.add(offset + " " + tracker[1])) {
                ArrayList<String> one = new ArrayList<>();
                one.add(tracker[1]);
                send(one);
            }
        }
    }

    public boolean openClickThrough(Activity activity) {
        if (TextUtils.isEmpty(clickThrough)) {
            return false;
        }
        // Click trackers are sent before the URL is opened, and they are sent even if no activity
        // can handle it.
        send(clickTrackings);
        return openUrl(activity, clickThrough);
    }

    public void openInstall(Activity activity, String url) {
        // Uses the given URL if non-empty, otherwise the companion click-through, otherwise the
        // main click-through. Nothing opens if all are empty.
        openUrl(activity, !TextUtils.isEmpty(url) ? url : (endCardClickThrough != null ? endCardClickThrough : clickThrough));
    }

    private static boolean openUrl(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Beacons are sent before the state advances. An event with no Tracking URLs still advances
     * the state.
     */
    private void trackEvent(String event, ProgressState state) {
        send(trackings.get(event));
        setProgressState(state);
    }

    /** Fire-and-forget GET of each beacon URL. */
    private static void send(final List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        // Copies the list so the background thread never iterates a list that the caller or parser
        // may still change.
        final ArrayList<String> copy = new ArrayList<>(urls);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // URLs are requested one after another on one thread. A failure is logged through
                // Logger2.warn and does not stop the remaining URLs.
                for (String url : copy) {
                    try {
                        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                        c.setConnectTimeout(10000);
                        c.setReadTimeout(10000);
                        // Reading the response code makes the request happen; the body is never
                        // read.
                        c.getResponseCode();
                        c.disconnect();
                    } catch (Exception e) {
                        Logger2.warn("beacon failed: " + url);
                    }
                }
            }
        }).start();
    }
}
