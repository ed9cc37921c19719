/*
 * Fetches a VAST ad document, follows any wrapper redirects, and fills one RewardVastAd and one
 * PlacementInfo for a reward placement. load(URL) starts an AdRequestTask, whose results come back
 * through onPostExecute; load(String) feeds a ready XML string into that same path. Each response
 * is parsed into a DOM and its headers are copied into the placement info. Then either a
 * VASTAdTagURI triggers the next request or the inline ad is read in full. Tracking data from
 * every hop accumulates in the same ad object, and the outcome reaches the listener as
 * vastAdDidLoaded or failedToLoadVastAd.
 */
package com.nordelin.ads.reward;

import com.nordelin.ads.AdRequestTask;
import com.nordelin.ads.ErrorCode;
import com.nordelin.ads.PlacementInfo;
import com.nordelin.ads.vast.MediaFile;
import com.nordelin.common.AsyncTasks;
import com.nordelin.common.Log;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @hide
 *
 * This class loads a Vast Ad to the player.
 */
class RewardVastRequest implements AdRequestTask.AdRequestTaskListener {

    /**
     * Response header names read by parseHeader; each one is applied only when present, using its
     * first value.
     */
    public static final String RESPONSE_HEADER_SOUND_ENABLED = "X-AdVideo-Soundenabled";
    public static final String RESPONSE_HEADER_SKIPOFFSET = "X-AdVideo-Skipoffset";
    public static final String RESPONSE_HEADER_ERROR_URL = "X-Errorurl";
    public static final String RESPONSE_HEADER_REFRESH_TIME = "X-Refreshtime";

    /**
     * Receives the outcome and rewrites every tag URL before it is fetched; onPostError checks it
     * for null, while other paths call it directly.
     */
    private RewardVastRequestListener mListener;
    /**
     * Task for the most recent request; it is replaced on each wrapper hop, so cancel stops only
     * the latest fetch.
     */
    private AdRequestTask mRequest;
    /**
     * Filled from response headers; a later wrapper hop that sends the same header overwrites the
     * earlier value.
     */
    private PlacementInfo mPlacementInfo;
    /**
     * Single ad object shared by all hops of a wrapper chain: impressions, errors, trackers and
     * extension values from each wrapper are added to it before the inline ad fills the rest.
     */
    private RewardVastAd mVastAd;
    /**
     * Tag URLs already requested in this chain; a VASTAdTagURI that repeats one ends the chain
     * with SERVER_ERROR instead of requesting it again.
     */
    private final Set<String> mRequestedUrls = new HashSet<>();

    /**
     * Values of the type attribute on Resource elements inside the apv_extension, matched in
     * setExtensions.
     */
    public static final String EXT_RESOURCE_END_CREDIT_IMAGE_TYPE = "end_credit_image";
    public static final String EXT_RESOURCE_DIGEST_MEDIAFILE_TYPE = "digest";

    /**
     * Values of the type attribute on Interaction elements inside the apv_extension; any other
     * type is ignored.
     */
    public static final String EXT_INTERACTION_LINK_TEXT_TYPE = "linktext";
    public static final String EXT_INTERACTION_FULLSCREEN_TYPE = "fullscreen";
    public static final String EXT_INTERACTION_AUTO_REDIRECT_TYPE = "autoredirect";
    public static final String EXT_INTERACTION_AD_TITLE_TYPE = "adtitle";
    public static final String EXT_INTERACTION_LOOP_TYPE = "loop";

    public interface RewardVastRequestListener {

        void vastAdDidLoaded(PlacementInfo placementInfo, RewardVastAd vastAd);

        void failedToLoadVastAd(ErrorCode error);

        /**
         * Called for every fetch, wrapper hops included, to turn a tag URL into the URL actually
         * requested.
         */
        URL buildVastAdTagUrl(URL adTagUrl);
    }

    public RewardVastRequest(RewardVastRequestListener listener) {
        mListener = listener;
        mPlacementInfo = new PlacementInfo();
        mVastAd = new RewardVastAd();
    }

    public RewardVastAd getVastAd() {
        return mVastAd;
    }

    public void load(URL url) {
        requestHandler(url);
    }

    /**
     * Parses an XML string directly with no network request. Headers are null, so parseHeader
     * leaves the placement info unchanged. Wrapper tags inside the string are still followed over
     * the network.
     */
    public void load(String xmlString) {
        mVastAd.setVastType(true);
        onPostExecute(null, xmlString);
    }

    public void cancel() {

        // Nothing is cancelled before load(URL) has started a task or after a callback has cleared
        // it.
        if (mRequest != null) {
            mRequest.cancel(true);
        }

    }

    private void requestHandler(URL url) {

        // The URL is recorded before the listener rewrites it, so the loop check in
        // loadWrapperAdIfNeeded compares raw tag URLs, not built ones.
        mRequestedUrls.add(url.toString());
        mRequest = new AdRequestTask(this);
        AsyncTasks.safeExecuteOnExecutor(mRequest, new URL[]{mListener.buildVastAdTagUrl(url)});
    }

    private void loadWrapperAdIfNeeded(Document document) throws MalformedURLException {

        // Searches the whole document, and only the first VASTAdTagURI is followed. Its text must
        // be a complete URL; otherwise MalformedURLException reaches onPostExecute and the load
        // fails with SERVER_ERROR.
        NodeList vastAdUri = document.getElementsByTagName("VASTAdTagURI");

        if (vastAdUri.getLength() > 0) {

            URL nextUrl = new URL(vastAdUri.item(0).getTextContent());
            if (mRequestedUrls.contains(nextUrl.toString())) {
                Log.e(ErrorCode.SERVER_ERROR);
                mListener.failedToLoadVastAd(ErrorCode.SERVER_ERROR);
                return;
            }
            // Wrapper data is collected before the next hop so that it sits alongside the inline
            // ad's own data; setImpressions may throw here on a bad URL and end the chain.
            setImpressions(document);
            setErrors(document);
            setTrackers(document);
            setExtensions(document);

            requestHandler(nextUrl);
        } else {
            setAll(document);
        }
    }

    private void setImpressions(Document document) throws MalformedURLException {

        // A malformed impression URL is not caught here, unlike in setErrors and setTrackers: it
        // propagates and fails the whole load with SERVER_ERROR.
        NodeList impressions = document.getElementsByTagName("Impression");
        for (int j = 0; j < impressions.getLength(); j++) {
            Node nodeName = impressions.item(j);
            mVastAd.getImpressions().add(new URL(nodeName.getTextContent()));
        }
    }

    private void setErrors(Document document) {

        // A bad URL is logged and skipped, so one broken Error entry does not drop the others.
        NodeList errors = document.getElementsByTagName("Error");
        for (int j = 0; j < errors.getLength(); j++) {
            Node nodeName = errors.item(j);
            try {
                URL url = new URL(nodeName.getTextContent());
                mVastAd.getErrors().add(url);
            } catch (MalformedURLException e) {
                Log.e(ErrorCode.UNSPECIFIED, e);
            }
        }
    }

    private void setTrackers(Document document) {

        NodeList clickTrackings = document.getElementsByTagName("ClickTracking");
        for (int j = 0; j < clickTrackings.getLength(); j++) {
            Node nodeName = clickTrackings.item(j);
            try {
                URL url = new URL(nodeName.getTextContent());
                mVastAd.getClickTrackings().add(url);
            } catch (MalformedURLException e) {
                Log.e(ErrorCode.UNSPECIFIED, e);
            }
        }

        // Tracking URLs are grouped by their event attribute. Example: two Tracking elements with
        // event start and one with event complete yield a start list of two URLs and a complete
        // list of one.
        NodeList trackings = document.getElementsByTagName("Tracking");
        for (int j = 0; j < trackings.getLength(); j++) {

            Element element = (Element) trackings.item(j);
            String event = element.getAttribute("event");

            // Create the list for this event if it does not exist yet
            if (mVastAd.getTrackingEvents().get(event) == null) {
                ArrayList<URL> trackingUrls = new ArrayList<>();
                mVastAd.getTrackingEvents().put(event, trackingUrls);
            }

            try {
                URL url = new URL(element.getTextContent());
                mVastAd.getTrackingEvents().get(event).add(url);

            } catch (MalformedURLException e) {
                Log.e(ErrorCode.UNSPECIFIED, e);
            }
        }
    }

    /**
     * The loop has no break, so when several Extension elements carry type apv_extension the last
     * one in document order is returned; null is returned when none does.
     */
    private Element getApvExtensionElementByDom(Document document) {

        Element apvExtension = null;
        NodeList extensions = document.getElementsByTagName("Extension");

        for (int j = 0; j < extensions.getLength(); j++) {
            Element element = (Element) extensions.item(j);
            if (element.getAttribute("type").equals("apv_extension")) {
                apvExtension = element;
            }
        }

        return apvExtension;
    }

    /**
     * Reads reward-specific settings from the apv_extension; without one, the ad keeps its current
     * values. Each Interaction and Resource is handled in its own try block, so a failure on one
     * entry is logged and the rest are still read.
     */
    private void setExtensions(Document document) {

        Element apvExtension = getApvExtensionElementByDom(document);
        if (null == apvExtension) {
            return;
        }

        NodeList interactions = apvExtension.getElementsByTagName("Interaction");
        Element element = null;

        // Interactions
        for (int j = 0; j < interactions.getLength(); j++) {

            try {
                element = (Element) interactions.item(j);

                String type = element.getAttribute("type");
                // Types that match none of the cases fall through the switch and change nothing.
                switch (type) {
                    case EXT_INTERACTION_LINK_TEXT_TYPE:
                        // Link text is the URL-encoded content of the tag
                        String linkText = element.getTextContent();
                        if (linkText != null) {
                            // URLDecoder turns %XX escapes and plus signs into characters, e.g.
                            // Learn+more%21 becomes Learn more!. A malformed escape throws, is
                            // logged by the catch below, and leaves the link text unset.
                            mVastAd.setLinkText(URLDecoder.decode(linkText, "UTF-8"));
                        }
                        break;
                    case EXT_INTERACTION_AD_TITLE_TYPE:
                        String adTitleEnabled = element.getAttribute("enabled");
                        // Only the exact lowercase value true enables a flag; TRUE, 1 or a missing
                        // attribute all give false. A later Interaction of the same type overrides
                        // an earlier one.
                        mVastAd.setAdTitleEnabled(adTitleEnabled != null && adTitleEnabled.equals("true"));
                        break;
                    case EXT_INTERACTION_AUTO_REDIRECT_TYPE:
                        String autoRedirectEnabled = element.getAttribute("enabled");
                        mVastAd.setAutoRedirectEnabled(autoRedirectEnabled != null && autoRedirectEnabled.equals("true"));
                        break;
                    case EXT_INTERACTION_LOOP_TYPE:
                        String loopEnabled = element.getAttribute("enabled");
                        mVastAd.setLoopEnabled(loopEnabled != null && loopEnabled.equals("true"));
                        break;
                    case EXT_INTERACTION_FULLSCREEN_TYPE:
                        String showInFullscreen = element.getAttribute("enabled");
                        mVastAd.setFullscreenEnabled(showInFullscreen != null && showInFullscreen.equals("true"));
                        break;
                }

            } catch (Exception e) {
                Log.e(ErrorCode.UNSPECIFIED, e);
            }
        }

        // Resources
        NodeList resources = apvExtension.getElementsByTagName("Resource");
        for (int j = 0; j < resources.getLength(); j++) {

            try {
                element = (Element) resources.item(j);

                String type = element.getAttribute("type");
                switch (type) {
                    case EXT_RESOURCE_END_CREDIT_IMAGE_TYPE:
                        String endCreditImageUrl = element.getTextContent();
                        // Stored as raw text with no URL validation.
                        mVastAd.setEndCreditImageUrl(endCreditImageUrl);
                        break;
                    case EXT_RESOURCE_DIGEST_MEDIAFILE_TYPE:
                        String digestUrl = element.getTextContent();
                        mVastAd.setDigestMediaFileNetworkUrl(digestUrl);
                        break;
                }

            } catch (Exception e) {
                Log.e(ErrorCode.UNSPECIFIED, e);
            }
        }

        // Publication Type
        NodeList publicationTypeNode = apvExtension.getElementsByTagName("PublicationType");
        // If several PublicationType elements exist, the last one sets the value.
        for (int j = 0; j < publicationTypeNode.getLength(); j++) {

            element = (Element) publicationTypeNode.item(j);

            if ("PublicationType".equals(element.getTagName())) {
                String publicationType = element.getTextContent();
                mVastAd.setPublicationType(publicationType);
            }
        }
    }

    /**
     * Reads the inline ad, then the shared tracking data, then decides between success and
     * NOT_REWARD_TYPE. The VAST, InLine, Creative and Linear elements are used directly, so if one
     * is missing a NullPointerException is thrown inside the try and reported as SERVER_ERROR.
     * Optional text elements are skipped when absent.
     */
    private void setAll(Document document) {

        if (document == null) {
            return;
        }

        try {
            NodeList vasts = document.getElementsByTagName("VAST");
            Element vast = (Element) vasts.item(0);

            // VAST Version
            mVastAd.setVastVersion(vast.getAttribute("version"));

            // Ad
            NodeList ads = vast.getElementsByTagName("Ad");
            Element ad = (Element) ads.item(0);

            // An absent Ad element is reported as NO_AD, kept apart from parse failures, which
            // give SERVER_ERROR.
            if (null == ad) {
                Log.d(ErrorCode.NO_AD.toString());
                mListener.failedToLoadVastAd(ErrorCode.NO_AD);
                return;
            }

            // AD Information
            mVastAd.setAdId(ad.getAttribute("id"));

            // Inline
            NodeList inlines = ad.getElementsByTagName("InLine");
            Element inline = (Element) inlines.item(0);

            // Ad System
            NodeList adSystems = inline.getElementsByTagName("AdSystem");
            Element adSystem = (Element) adSystems.item(0);
            if (adSystem != null) {
                mVastAd.setAdSystem(adSystem.getTextContent());
            }

            // Ad Title
            NodeList adTitles = inline.getElementsByTagName("AdTitle");
            Element adTitle = (Element) adTitles.item(0);
            if (adTitle != null) {
                mVastAd.setAdTitle(adTitle.getTextContent());
            }

            // Description
            NodeList descriptions = inline.getElementsByTagName("Description");
            Element description = (Element) descriptions.item(0);
            if (description != null) {
                mVastAd.setDescription(description.getTextContent());
            }

            // Advertiser
            NodeList advertisers = inline.getElementsByTagName("Advertiser");
            Element advertiser = (Element) advertisers.item(0);
            if (advertiser != null) {
                mVastAd.setAdvertiser(advertiser.getTextContent());
            }

            // Creative
            NodeList creatives = inline.getElementsByTagName("Creative");
            Element creative = (Element) creatives.item(0);
            // Only the first Creative and its first Linear are read; any other creatives are
            // ignored.
            mVastAd.setCreativeId(creative.getAttribute("id"));

            // Linear
            NodeList linears = creative.getElementsByTagName("Linear");
            Element linear = (Element) linears.item(0);
            // Skip Offset
            mVastAd.setSkipOffsetString(linear.getAttribute("skipoffset"));

            // Duration
            NodeList durations = linear.getElementsByTagName("Duration");
            Element duration = (Element) durations.item(0);
            if (duration != null) {
                mVastAd.setDurationString(duration.getTextContent());
            }

            // ClickThrough
            NodeList clickThroughs = linear.getElementsByTagName("ClickThrough");
            Element clickThrough = (Element) clickThroughs.item(0);
            if (clickThrough != null) {
                mVastAd.setClickThrough(clickThrough.getTextContent());
            }

            // MediaFiles
            NodeList mediaFiles = linear.getElementsByTagName("MediaFile");
            // Every MediaFile under the first Linear is added, in document order.
            for (int i = 0; i < mediaFiles.getLength(); i++) {

                Element mediaFile = (Element) mediaFiles.item(i);

                if (null != mediaFile) {
                    MediaFile file = new MediaFile();

                    // Delivery
                    file.setDelivery(mediaFile.getAttribute("delivery"));
                    // Type
                    file.setType(mediaFile.getAttribute("type"));

                    // Bitrate
                    try {
                        // A missing or non-numeric attribute, e.g. bitrate="" or "high", throws
                        // NumberFormatException. It is logged, the field is left unset, and the
                        // file is still added.
                        file.setBitrate(Integer.parseInt(mediaFile.getAttribute("bitrate")));
                    } catch (NumberFormatException e) {
                        Log.w(e.getMessage());
                    }

                    // Width
                    try {
                        file.setWidth(Integer.valueOf((mediaFile.getAttribute("width"))));
                    } catch (NumberFormatException e) {
                        Log.w(e.getMessage());
                    }

                    // Height
                    try {
                        file.setHeight(Integer.valueOf(mediaFile.getAttribute("height")));
                    } catch (NumberFormatException e) {
                        Log.w(e.getMessage());
                    }

                    // Url
                    file.setUrl(new URL(mediaFile.getTextContent()));

                    // Add
                    mVastAd.getMediaFiles().add(file);
                }
            }

            // These search the whole document, so they add the inline ad's impressions and
            // trackers to those already collected from wrapper hops.
            setImpressions(document);
            setErrors(document);
            setTrackers(document);
            setExtensions(document);

            // Handle Reward type logic
            if (mVastAd.isRewardType()) {
                // Success is reported only when the parsed ad counts as a reward type; otherwise
                // the listener receives NOT_REWARD_TYPE.
                mListener.vastAdDidLoaded(mPlacementInfo, mVastAd);
            } else {
                mListener.failedToLoadVastAd(ErrorCode.NOT_REWARD_TYPE);
            }


        } catch (Exception e) {
            Log.e(ErrorCode.SERVER_ERROR, e);
            mListener.failedToLoadVastAd(ErrorCode.SERVER_ERROR);
        }
    }

    /**
     * Copies optional server settings into the placement info. Each header is parsed in its own
     * try, so a bad value is logged and leaves only that one setting unchanged.
     */
    private void parseHeader(Map<String, List<String>> headers) {

        if (headers == null) {
            return;
        }

        if (headers.containsKey(RESPONSE_HEADER_SOUND_ENABLED)) {
            try {
                // Only a first value of exactly 1 enables sound; 0 or any other text disables it.
                mPlacementInfo.setSoundEnabled(headers.get(RESPONSE_HEADER_SOUND_ENABLED).get(0).equals("1"));
            } catch (Exception e) {
                Log.w(ErrorCode.SERVER_ERROR.toString(), e);
            }
        }

        if (headers.containsKey(RESPONSE_HEADER_SKIPOFFSET)) {
            try {
                // Example: a value of 5 sets a skip offset of 5, while 5s throws
                // NumberFormatException, which is logged, and the offset is left unchanged.
                mPlacementInfo.setSkipOffset(Integer.valueOf(headers.get(RESPONSE_HEADER_SKIPOFFSET).get(0)));
            } catch (Exception e) {
                Log.w(ErrorCode.SERVER_ERROR.toString(), e);
            }
        }

        if (headers.containsKey(RESPONSE_HEADER_ERROR_URL)) {
            try {
                mPlacementInfo.setErrorUrl(new URL(headers.get(RESPONSE_HEADER_ERROR_URL).get(0)));
            } catch (Exception e) {
                Log.w(ErrorCode.SERVER_ERROR.toString(), e);
            }
        }

        if (headers.containsKey(RESPONSE_HEADER_REFRESH_TIME)) {
            try {
                mPlacementInfo.setRefreshTime(Integer.valueOf(headers.get(RESPONSE_HEADER_REFRESH_TIME).get(0)));
            } catch (Exception e) {
                Log.w(ErrorCode.SERVER_ERROR.toString(), e);
            }
        }
    }

    // Parser factory that does not resolve external entities in the ad response
    private static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Each feature is set in its own try, so a parser that lacks one still gets the other;
        // entity references are also left unexpanded.
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (ParserConfigurationException e) {
            // Feature not supported by this parser
        }
        try {
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // Feature not supported by this parser
        }
        factory.setExpandEntityReferences(false);
        return factory;
    }

    /**
     * Entry point for every response body, whether it comes from the network task or from
     * load(String). Parsing comes first, so malformed XML fails with SERVER_ERROR before any
     * header is applied; a null body also ends here as SERVER_ERROR.
     */
    @Override
    public void onPostExecute(Map headers, String vastAdString) {
        try {
            // Start to parse response
            Document document = newDocumentBuilderFactory()
                    .newDocumentBuilder()
                    .parse(new ByteArrayInputStream(vastAdString.getBytes("utf-8")));

            // Save the place info
            parseHeader(headers);

            // Has wrapper ad request or not
            loadWrapperAdIfNeeded(document);

        } catch (Exception e) {
            Log.e(ErrorCode.SERVER_ERROR, e);
            mListener.failedToLoadVastAd(ErrorCode.SERVER_ERROR);
        }
    }

    /**
     * Clears all state before notifying the listener, so getVastAd returns null afterwards.
     */
    @Override
    public void onPostError(ErrorCode error) {

        mRequest = null;
        mVastAd = null;
        mPlacementInfo = null;

        if (mListener != null) {
            Log.e(error);
            mListener.failedToLoadVastAd(error);
        }
    }

    /**
     * Clears the same state as onPostError but notifies no one, so the listener hears nothing
     * after a cancel.
     */
    @Override
    public void onCancelled() {

        mRequest = null;
        mVastAd = null;
        mPlacementInfo = null;
    }
}
