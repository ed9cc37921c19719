/*
 * Fetches a VAST ad tag and follows its wrapper chain until an inline response is reached, filling
 * one VastAd and one PlacementInfo along the way. Each hop starts an AdRequestTask whose result
 * comes back to onPostExecute. That method parses the XML, applies the response headers, and
 * either records wrapper tracking data and requests the next tag URL or parses the inline ad. A
 * set of already requested URLs ends a chain that loops back on itself. Outcomes reach the
 * VastRequestListener as either vastAdDidLoaded or failedToLoadVastAd.
 */
package com.nordelin.ads.vast;

import com.nordelin.ads.AdRequestTask;
import com.nordelin.ads.ErrorCode;
import com.nordelin.ads.PlacementInfo;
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every hop of a wrapper chain reports back through the same instance, so the fields below are
 * shared by all hops of one load.
 */
public class VastRequest implements AdRequestTask.AdRequestTaskListener {

    /**
     * Holds only the task for the current hop, so cancel stops that hop alone.
     */
    private AdRequestTask mRequest;
    private VastRequestListener mListener;
    private PlacementInfo mPlacementInfo;
    /**
     * Created once in the constructor. Wrapper hops add impressions, errors, trackers and
     * extensions to it before the inline hop adds the remaining fields.
     */
    private VastAd mVastAd;
    /**
     * Holds the tag URLs requested in the current chain, as passed in and not as rewritten by the
     * listener. For example, A wraps B and B wraps A: the second visit to A is caught and reported
     * as SERVER_ERROR.
     */
    private final Set<String> mRequestedUrls = new HashSet<>();

    public static final String RESPONSE_HEADER_SKIPOFFSET = "X-AdVideo-Skipoffset";
    public static final String RESPONSE_HEADER_SOUND_ENABLED = "X-AdVideo-Soundenabled";
    public static final String RESPONSE_HEADER_ERROR_URL =  "X-Errorurl";
    public static final String RESPONSE_HEADER_REFRESH_TIME =  "X-Refreshtime";

    public interface VastRequestListener {
        void vastAdDidLoaded(PlacementInfo placementInfo, VastAd vastAd);
        void failedToLoadVastAd(ErrorCode err);
        /**
         * Called once per hop just before fetching. The returned URL is what gets requested, while
         * loop detection keeps comparing the URLs passed in.
         */
        URL buildVastAdTagUrl(URL mVastAdTagUrl);
    }

    public VastRequest(VastRequestListener listener) {
        mListener = listener;
        mPlacementInfo = new PlacementInfo();
        mVastAd = new VastAd();
    }

    public VastAd getVastAd() {
        return mVastAd;
    }

    /**
     * Clearing first limits loop detection to this chain.
     */
    public void load(URL vastAdTagUrl) {
        mRequestedUrls.clear();
        requestHandler(vastAdTagUrl);
    }

    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel(true);
        }
    }

    private void requestHandler(URL uri) {
        mRequestedUrls.add(uri.toString());
        mRequest = new AdRequestTask(this);
        // The rewritten URL goes to the task, but the URL recorded above is the one passed in.
        AsyncTasks.safeExecuteOnExecutor(mRequest, mListener.buildVastAdTagUrl(uri));
    }

    /**
     * A VASTAdTagURI anywhere in the document marks the response as a wrapper, and only the first
     * one is followed. A document without one is parsed as the inline ad.
     */
    private void loadWrapperAdIfNeeded(Document document) throws MalformedURLException {
        NodeList vastAdTagUripNodes = document.getElementsByTagName("VASTAdTagURI");

        if (vastAdTagUripNodes.getLength() > 0) {
            // A malformed tag URL throws out to onPostExecute, which reports SERVER_ERROR.
            URL nextUrl = new URL(vastAdTagUripNodes.item(0).getTextContent());
            if (mRequestedUrls.contains(nextUrl.toString())) {
                Log.e(ErrorCode.SERVER_ERROR);
                mListener.failedToLoadVastAd(ErrorCode.SERVER_ERROR);
                return;
            }
            // This hop's tracking data is collected before the next request, so it is merged with
            // what later hops add.
            setImpressions(document);
            setErrors(document);
            setTrackers(document);
            setExtensions(document);
            requestHandler(nextUrl);
        } else {
            setAll(document);
        }
    }

    /**
     * A malformed Impression URL is not caught here. It aborts the whole response as SERVER_ERROR
     * in whichever caller's catch receives it.
     */
    private void setImpressions(Document document) throws MalformedURLException {
        NodeList impressionNodeList = document.getElementsByTagName("Impression");

        for (int i = 0; i < impressionNodeList.getLength(); i++) {
            Node impressionNode = impressionNodeList.item(i);
            mVastAd.getImpressions().add(new URL(impressionNode.getTextContent()));
        }
    }

    private void setErrors(Document document) {
        // The search covers the whole document. Each malformed Error URL is logged and skipped
        // without affecting the others.
        NodeList errorNodeList = document.getElementsByTagName("Error");

        for (int i = 0; i < errorNodeList.getLength(); i++) {
            Node errorUrl = errorNodeList.item(i);
            try {
                URL errorUrlReq = new URL(errorUrl.getTextContent());
                mVastAd.getErrors().add(errorUrlReq);
            } catch (MalformedURLException e) {
               Log.e(ErrorCode.UNSPECIFIED, e);
            }
        }
    }

    private void setTrackers(Document document) {
        NodeList clickTrackerNodeList = document.getElementsByTagName("ClickTracking");

        for (int i = 0; i < clickTrackerNodeList.getLength(); i++) {
            Node clickTracking = clickTrackerNodeList.item(i);
            try {
                URL clickTrackingUrlReq = new URL(clickTracking.getTextContent());
                mVastAd.getClickTrackings().add(clickTrackingUrlReq);
            } catch (MalformedURLException e) {
                Log.e(ErrorCode.UNSPECIFIED, e);
            }
        }

        // Tracking URLs are grouped by their event attribute and appended across hops. For
        // example, two Tracking elements with event="start" give one list of two URLs. A missing
        // attribute reads as an empty string, so such entries share the "" key.
        NodeList trackingEventNodeList = document.getElementsByTagName("Tracking");

        for (int i = 0; i < trackingEventNodeList.getLength(); i++) {
            Element trackingEvent = (Element) trackingEventNodeList.item(i);
            String eventType = trackingEvent.getAttribute("event");

            // The list is created the first time an event type appears, so the add below always
            // finds a list under that key.
            if (mVastAd.getTrackingEvents().get(eventType) == null) {
                ArrayList<URL> urls = new ArrayList<>();
                mVastAd.getTrackingEvents().put(eventType, urls);
            }

            try {
                URL eventUrlReq = new URL(trackingEvent.getTextContent());
                mVastAd.getTrackingEvents().get(eventType).add(eventUrlReq);
            } catch (MalformedURLException e) {
                Log.e(ErrorCode.UNSPECIFIED, e);
            }
        }
    }

    /**
     * Returns the last Extension whose type is exactly apv_extension, because later matches
     * overwrite earlier ones. Returns null when there is none.
     */
    private Element getApvExtensionElementByDom(Document document) {
        Element apvExtension = null;
        NodeList extensionNodeList = document.getElementsByTagName("Extension");
        for (int i = 0; i < extensionNodeList.getLength(); i++) {
            Element extension = (Element) extensionNodeList.item(i);
            String type = extension.getAttribute("type");
            if (type.equals("apv_extension")) {
                apvExtension = extension;
            }
        }
        return apvExtension;
    }

    private void setExtensions(Document document) {
        Element apvExtension = getApvExtensionElementByDom(document);

        if (apvExtension == null) {
            return;
        }

        // optional extension elements
        NodeList interactionNodeList = apvExtension.getElementsByTagName("Interaction");
        for (int i = 0; i < interactionNodeList.getLength(); i++) {
            try {
                Element interactionElement = (Element) interactionNodeList.item(i);
                // Types not listed here fall through and are ignored. A missing type attribute
                // reads as "" and matches no case.
                switch (interactionElement.getAttribute("type")) {
                    case "linktext":
                        final String linkText = interactionElement.getTextContent();
                        if (linkText != null) {
                            // Decoded as UTF-8, so "Learn%20more" becomes "Learn more". A
                            // malformed escape throws, is logged by the catch below, and leaves
                            // the earlier link text in place.
                            mVastAd.setLinkText(URLDecoder.decode(linkText, "UTF-8"));
                        }
                        break;
                    case "adtitle":
                        final String adTitleEnabled = interactionElement.getAttribute("enabled");
                        // Only the exact string "true" enables the setting. "TRUE", "1" or a
                        // missing attribute (read as "") disable it. The same rule applies to
                        // loop, autoredirect and fullscreen.
                        mVastAd.setAdTitleEnabled(adTitleEnabled != null && adTitleEnabled.equals("true"));
                        break;
                    case "loop":
                        final String loopEnabled = interactionElement.getAttribute("enabled");
                        mVastAd.setLoopEnabled(loopEnabled != null && loopEnabled.equals("true"));
                        break;
                    case "autoredirect":
                        final String autoRedirectEnabled = interactionElement.getAttribute("enabled");
                        mVastAd.setAutoRedirectEnabled(autoRedirectEnabled != null && autoRedirectEnabled.equals("true"));
                        break;
                    case "fullscreen":
                        final String fullscreenEnabled = interactionElement.getAttribute("enabled");
                        mVastAd.setFullscreenEnabled(fullscreenEnabled != null && fullscreenEnabled.equals("true"));
                        break;
                }
            } catch (Exception e) {
                Log.e(ErrorCode.UNSPECIFIED, e);
            }
        }

        // Resource text is stored raw, with no URL parsing or decoding. If several resources share
        // a type, the last one wins.
        NodeList interactionResourceNodeList = apvExtension.getElementsByTagName("Resource");
        for (int i = 0; i < interactionResourceNodeList.getLength(); i++) {
            try {
                Element interactionElement = (Element) interactionResourceNodeList.item(i);
                switch (interactionElement.getAttribute("type")) {
                    case "end_credit_image":
                        final String endCreditImageUrl = interactionElement.getTextContent();
                        mVastAd.setEndCreditImageUrl(endCreditImageUrl);
                        break;
                    case "digest":
                        final String DigestMediaFileNetworkUrl = interactionElement.getTextContent();
                        mVastAd.setDigestMediaFileNetworkUrl(DigestMediaFileNetworkUrl);
                        break;
                }
            } catch (Exception e) {
                Log.e(ErrorCode.UNSPECIFIED, e);
            }
        }
    }

    private void setAll(Document document) {

        if (document == null) return;

        // A missing VAST, InLine, Creative or Linear element, or a malformed MediaFile URL, throws
        // inside this try and is reported as SERVER_ERROR.
        try {
            // nodes of interest will be under the root node
            Element vastNode = (Element) document.getElementsByTagName("VAST").item(0);
            mVastAd.setVastVersion(vastNode.getAttribute("version"));

            // get the Ad node
            Element adNode = (Element) vastNode.getElementsByTagName("Ad").item(0);
            if (adNode == null) {
                Log.d(ErrorCode.NO_AD.toString());
                mListener.failedToLoadVastAd(ErrorCode.NO_AD);
                return;
            }
            // add the Ad's attributes
            mVastAd.setAdId(adNode.getAttribute("id"));

            Element inLineNode = (Element) adNode.getElementsByTagName("InLine").item(0);

            Element adSystemNode = (Element) inLineNode.getElementsByTagName("AdSystem").item(0);

            if (adSystemNode != null) {
                mVastAd.setAdSystem(adSystemNode.getTextContent());
            }

            Element adTitleNode = (Element) inLineNode.getElementsByTagName("AdTitle").item(0);
            if (adTitleNode != null) {
                mVastAd.setAdTitle(adTitleNode.getTextContent());
            }

            // Add Ad description
            Element descriptionNode = (Element) inLineNode.getElementsByTagName("Description").item(0);
            if (descriptionNode != null) {
                mVastAd.setDescription(descriptionNode.getTextContent());
            }

            Element advertiserNode = (Element) inLineNode.getElementsByTagName("Advertiser").item(0);

            if (advertiserNode != null) {
                mVastAd.setAdvertiser(advertiserNode.getTextContent());
            }

            // get Creative node
            Element creativeNode = (Element) inLineNode.getElementsByTagName("Creative").item(0);
            // Add Creative attributes
            mVastAd.setCreativeId(creativeNode.getAttribute("id"));

            // get Linear node
            Element linearNode = (Element) creativeNode.getElementsByTagName("Linear").item(0);
            // add Linear node's attribute
            mVastAd.setSkipOffsetString(linearNode.getAttribute("skipoffset"));

            Element durationNode = (Element) linearNode.getElementsByTagName("Duration").item(0);
            if (durationNode != null) {
                mVastAd.setDurationString(durationNode.getTextContent());
            }

            Element clickThroughNode = (Element) linearNode.getElementsByTagName("ClickThrough").item(0);
            if (clickThroughNode != null) {
                mVastAd.setClickThrough(clickThroughNode.getTextContent());
            }

            // get MediaFiles node
            NodeList mediaFilesList = linearNode.getElementsByTagName("MediaFile");

            // add MediaFiles node attributes
            for (int i = 0; i < mediaFilesList.getLength(); i++) {
                Element mediaFileNode = (Element) mediaFilesList.item(i);

                if (mediaFileNode == null) continue;
                MediaFile mediaFile = new MediaFile();
                mediaFile.setDelivery(mediaFileNode.getAttribute("delivery"));
                mediaFile.setType(mediaFileNode.getAttribute("type"));
                try {
                    // Each numeric attribute is parsed on its own. A missing or non-numeric value,
                    // such as "" or "high", is logged, and that field keeps MediaFile's default
                    // while the file is still added.
                    mediaFile.setBitrate(Integer.parseInt(mediaFileNode.getAttribute("bitrate")));
                } catch (NumberFormatException e) {
                    Log.w(e.getMessage());
                }
                try {
                    mediaFile.setWidth(Integer.valueOf(mediaFileNode.getAttribute("width")));
                } catch (NumberFormatException e) {
                    Log.w(e.getMessage());
                }
                try {
                    mediaFile.setHeight(Integer.valueOf(mediaFileNode.getAttribute("height")));
                } catch (NumberFormatException e) {
                    Log.w(e.getMessage());
                }
                // Unlike the numeric attributes, a malformed media URL throws to the outer catch
                // and fails the whole ad.
                mediaFile.setUrl(new URL(mediaFileNode.getTextContent()));
                mVastAd.getMediaFiles().add(mediaFile);
            }

            // These run after the inline fields and add this document's tracking data to whatever
            // the wrapper hops already collected.
            setImpressions(document);
            setErrors(document);
            setTrackers(document);
            setExtensions(document);
            // Success is reported only once every step above has completed without throwing.
            mListener.vastAdDidLoaded(mPlacementInfo, mVastAd);
        } catch (Exception e) {
            Log.e(ErrorCode.SERVER_ERROR, e);
            mListener.failedToLoadVastAd(ErrorCode.SERVER_ERROR);
        }
    }

    /**
     * Runs on every hop. A header that is present overwrites the earlier hop's value, and an
     * absent header leaves it unchanged. Only the first value of each header is read, and a
     * failure in one header is logged without stopping the others.
     */
    private void parseHeader(Map<String, List<String>> headers) {

        //SOUNDENABLED ATTRIBUTE
        if (headers.containsKey(RESPONSE_HEADER_SOUND_ENABLED)) {
            try {
                // "1" enables sound; any other value, including "true", disables it.
                mPlacementInfo.setSoundEnabled(headers.get(RESPONSE_HEADER_SOUND_ENABLED).get(0).equals("1"));
            } catch (Exception e) {
                Log.w(ErrorCode.SERVER_ERROR.toString(), e);
            }
        }

        //SKIPOFFSET ATTRIBUTE
        if (headers.containsKey(RESPONSE_HEADER_SKIPOFFSET)) {
            try {
                // "5" gives 5. A value like "5s" throws NumberFormatException, which is logged,
                // and the previous skip offset is kept.
                mPlacementInfo.setSkipOffset(Integer.valueOf(headers.get(RESPONSE_HEADER_SKIPOFFSET).get(0)));
            } catch (Exception e) {
                Log.w(ErrorCode.SERVER_ERROR.toString(), e);
            }
        }

        //ERROURL ATTRIBUTE
        if (headers.containsKey(RESPONSE_HEADER_ERROR_URL)) {
            try {
                mPlacementInfo.setErrorUrl(new URL(headers.get(RESPONSE_HEADER_ERROR_URL).get(0)));
            } catch (Exception e) {
                Log.w(ErrorCode.SERVER_ERROR.toString(), e);
            }
        }

        //REFRESH TIME ATTRIBUTE
        if (headers.containsKey(RESPONSE_HEADER_REFRESH_TIME)) {
            try {
                mPlacementInfo.setRefreshTime(Integer.valueOf(headers.get(RESPONSE_HEADER_REFRESH_TIME).get(0)));
            } catch (Exception e) {
                Log.w(ErrorCode.SERVER_ERROR.toString(), e);
            }
        }
    }

    @Override
    public void onPostExecute(Map<String, List<String>> headers, String xmlString) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Turns off external general and parameter entities and external DTD loading, so the
            // parser does not fetch or expand them from the response.
            setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-general-entities", false);
            setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
            setFeatureIfSupported(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db2 = dbf.newDocumentBuilder();
            // The XML string is encoded as UTF-8 bytes before parsing.
            Document document = db2.parse(new ByteArrayInputStream(xmlString.getBytes("utf-8")));
            // Headers are applied only after the body parses, so an unparseable response reports
            // SERVER_ERROR and leaves PlacementInfo unchanged.
            parseHeader(headers);
            loadWrapperAdIfNeeded(document);
        } catch (Exception e) {
            Log.e(ErrorCode.SERVER_ERROR, e);
            mListener.failedToLoadVastAd(ErrorCode.SERVER_ERROR);
        }
    }

    /**
     * A parser that does not recognise a feature throws ParserConfigurationException. This is
     * logged and parsing goes ahead without that setting.
     */
    private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (ParserConfigurationException e) {
            Log.w(e.getMessage());
        }
    }

    @Override
    public void onPostError(ErrorCode err) {
        // Without a listener, the error is dropped without being logged.
        if (mListener != null) {
            Log.e(err);
            mListener.failedToLoadVastAd(err);
        }
    }

    @Override
    public void onCancelled() {
        // After cancellation, getVastAd returns null.
        mRequest = null;
        mVastAd = null;
        mPlacementInfo = null;
    }
}
