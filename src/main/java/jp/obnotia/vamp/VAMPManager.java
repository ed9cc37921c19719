/*
 * Runs the whole lifecycle of one ad placement. load() checks the environment, asks whether
 * consent is required and fetches the advertising id. requestAd() then sends a mediation HTTP
 * request, and handleMediation turns the response into an ordered list of RewardedAd instances
 * that loadAd and the load callbacks try one at a time. A state field moves IDLE, LOADING, LOADED,
 * SHOWING and back to IDLE through reset(), and several events reach the listener only in a
 * matching state. Frequency caps sit in a static map keyed by trimmed placement id, are guarded by
 * LOCK and are mirrored into SharedPreferences, so counts survive restarts.
 */
package jp.obnotia.vamp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.obnotia.vamp.player.internal.AdIdHelper;
import jp.obnotia.vamp.utils.ErrorDetail;
import jp.obnotia.vamp.utils.HttpRequest;
import jp.obnotia.vamp.utils.Logger2;
import jp.obnotia.vamp.utils.NetworkUtils;
import jp.obnotia.vamp.utils.TaskExecutor;
import jp.obnotia.vamp.mediation.adnw.RewardedAd;

/**
 * VAMPManager manages the following actions for a placement.
 * - requests Mediation
 * - manages Frequency Cap for the placement
 * - handles the state of an ad from the time it is
 * loaded by an ad network to the time it expires
 * - handles events from each instance of {@link RewardedAd}
 * <p/>
 * Note:
 * Although VAMP may have one or more instances of RewardedAd,
 * VAMPManager only shows one of them to users at a time.
 */
class VAMPManager implements RewardedAd.Listener {
    /**
     * Monitor shared by every manager instance, held around writes to frequency cap entries and to
     * consentRequired.
     */
    static final Object LOCK = new Object();

    /**
     * Per-network load timeout in seconds. setTimeoutSeconds keeps it within 5 to 60, and
     * handleMediation turns it into milliseconds for each RewardedAd.
     */
    static int timeoutSeconds = 15;

    /**
     * Written by the consent check in load() before requestAd runs. requestAd reads it to pick the
     * consent status and the request URL.
     */
    static boolean consentRequired = false;

    /**
     * Static, so every manager created for the same trimmed placement id reads and updates the
     * same counts and limits.
     */
    private static HashMap<String, FrequencyCap> frequencyCaps = new HashMap<>();

    /**
     * The declaration order matters: setState accepts only a step to the next ordinal or a return
     * to IDLE.
     */
    enum VAMPState {
        IDLE,
        LOADING,
        LOADED,
        SHOWING
    }

    String locationId;
    VAMPState state = VAMPState.IDLE;
    Activity activity;
    ArrayList<RewardedAd> ads = new ArrayList<>();
    /**
     * Position in ads of the network now loading or loaded. handleMediation sets it back to 0 for
     * each new mediation response.
     */
    int adIndex = 0;
    private Listener listener;
    private Timer timer = null;
    /**
     * Pending expiration task for the loaded ad. cancelTimers cancels it together with timer.
     */
    private ExpirationTimerTask expirationTask = null;

    /**
     * Holds the manager through a WeakReference, so a pending timer does not keep a discarded
     * manager reachable. The Handler binds to the looper of the thread that builds the task, so
     * expire() runs on that thread and not on the Timer thread.
     */
    static class ExpirationTimerTask extends TimerTask {
        private WeakReference<VAMPManager> managerRef;
        private Handler handler = new Handler();

        ExpirationTimerTask(VAMPManager manager) {
            this.managerRef = new WeakReference<>(manager);
        }

        @Override
        public void run() {
            final ExpirationTimerTask task = this;
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    VAMPManager manager = task.managerRef.get();
                    if (manager != null) {
                        Logger2.debug("Expired.");
                        manager.expire(VAMP.class.getSimpleName());
                    }
                    // Cancels the task after it fires, whether or not the manager was still
                    // reachable.
                    task.cancel();
                }
            });
        }
    }

    VAMPManager(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Clamps to the range 5 to 60: 3 becomes 5, 90 becomes 60, and 20 stays 20.
     */
    static void setTimeoutSeconds(int timeoutSeconds) {
        timeoutSeconds = Math.max(5, timeoutSeconds);
        timeoutSeconds = Math.min(timeoutSeconds, 60);
        VAMPManager.timeoutSeconds = timeoutSeconds;
    }

    /**
     * Removes every key in the "jp.obnotia.vamp" preferences file and empties the in-memory cap
     * map, so this affects all placements and not just one.
     */
    static void clearPreferences(Context context) {
        if (context == null) {
            String message = "context is null.";
            Logger2.warn(message);
            return;
        }

        SharedPreferences preResult = context.getSharedPreferences("jp.obnotia.vamp", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor preResultEdit = preResult.edit();
        Map<String, ?> pref = preResult.getAll();
        // Skips the editor commit when nothing is stored.
        if (pref.size() > 0) {
            for (String key : pref.keySet()) {
                preResultEdit.remove(key);
            }

            preResultEdit.apply();
        }

        synchronized (LOCK) {
            VAMPManager.frequencyCaps.clear();
        }
    }

    /**
     * The do/while(false) block works as a breakable block: each failed check sets msg and breaks
     * to the single warning at the end. On success it removes the four persisted keys for the
     * trimmed id and drops the in-memory entry, so the next setLocation creates a zeroed cap.
     */
    static void clearFrequencyCap(Context context, String locationId) {
        String msg = null;
        do {
            if (context == null) {
                msg = "context is null";
                break;
            }

            if (locationId == null) {
                msg = "placementId is null.";
                break;
            }

            locationId = locationId.trim();
            if (locationId.isEmpty()) {
                msg = "placementId is empty.";
                break;
            }

            SharedPreferences result = context.getSharedPreferences("jp.obnotia.vamp", Activity.MODE_PRIVATE);
            SharedPreferences.Editor preResultEdit = result.edit();
            preResultEdit.remove(prefKey("frequencycap/impressions", locationId));
            preResultEdit.remove(prefKey("frequencycap/timelimit", locationId));
            preResultEdit.remove(prefKey("frequencycap/starttime", locationId));
            preResultEdit.remove(prefKey("impression", locationId));
            preResultEdit.apply();

            synchronized (LOCK) {
                frequencyCaps.remove(locationId);
            }
            return;
        } while (false);
        Logger2.warn(msg);
    }

    /**
     * Builds a per-placement preference key, for example ("impression", "123") gives
     * "impression.123".
     */
    private static String prefKey(String prefix, String locationId) {
        return prefix + '.' + locationId;
    }

    /**
     * Changes only the in-memory cap; show() is what later writes the limits to preferences. For
     * example, 3 impressions in 60 minutes is accepted, while 0 impressions or 1441 minutes is
     * rejected with a warning. The call is refused once the existing cap has counted any
     * impression.
     */
    static void setFrequencyCap(String locationId, int impressionsLimit, int timeLimit) {
        String msg = null;
        do {
            if (null == locationId) {
                msg = "placementId is null.";
                break;
            }

            locationId = locationId.trim();
            if (locationId.isEmpty()) {
                msg = "placementId is empty.";
                break;
            }

            if (impressionsLimit <= 0) {
                msg = "impressions must not be less than 1.";
                break;
            }

            if ((timeLimit <= 0) || (timeLimit > 60 * 24)) {
                msg = "minutes must be an integer between 1 and 1440.";
                break;
            }

            // An existing cap with 0 impressions is reused, so only its limits are overwritten and
            // its start time stays.
            FrequencyCap frequencyCap = frequencyCaps.get(locationId);
            if (frequencyCap != null) {
                if (frequencyCap.getImpressions() > 0) {
                    msg = "FrequencyCap has already been set. Please call clearFrequencyCap method before call this method.";
                    break;
                }
            } else {
                frequencyCap = new FrequencyCap();
            }

            synchronized (LOCK) {
                frequencyCap.setImpressionLimit(impressionsLimit);
                frequencyCap.setTimeLimit(timeLimit);
                frequencyCaps.put(locationId, frequencyCap);
                String message = "setFrequencyCap succeed. impressionLimit:" + frequencyCap.getImpressionLimit() + " timeLimit:" + frequencyCap.getTimeLimit();
                Logger2.verbose();
            }
            return;
        } while (false);
        Logger2.warn(msg);
    }

    /**
     * Accepts only a return to IDLE or a step to the next ordinal. LOADING to LOADED passes; IDLE
     * to LOADED and LOADED to LOADED are silently ignored. The listener hears about the change
     * before the field is updated.
     */
    private void setState(VAMPState newState) {
        VAMPState oldState = this.state;
        if ((newState != oldState) && ((newState == VAMPState.IDLE) || (newState.ordinal() == (oldState.ordinal() + 1)))) {
            if (this.listener != null) {
                this.listener.onStateChanged(oldState, newState);
            }

            this.state = newState;
        }
    }

    /**
     * Called only from the consent and advertising id callbacks in load(). It builds the request
     * URL and starts the HTTP request in the background; every outcome ends in handleMediation or
     * in onFail, which resets to IDLE.
     */
    private void requestAd() {
        Logger2.debug("Start requestAd.");
        this.setState(VAMPState.LOADING);

        final boolean isTesting = VAMP.isTestMode();

        int mAdWidth = 0, mAdHeight = 0;
        String orientation = "";

        if (this.activity != null) {
            Resources resources = this.activity.getResources();
            DisplayMetrics displaymetrics = resources.getDisplayMetrics();
            // Converts pixels to density-independent units with rounding. For example, 1080 px at
            // density 3.0 gives 360, and 1081 px at 2.625 gives 411.8, which becomes 412 after
            // adding 0.5.
            mAdWidth = (int) ((displaymetrics.widthPixels / displaymetrics.density) + 0.5f);
            mAdHeight = (int) ((displaymetrics.heightPixels / displaymetrics.density) + 0.5f);

            // For any other orientation value the string stays empty.
            int otientation = resources.getConfiguration().orientation;
            if (otientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientation = "landscape";
            } else if (otientation == Configuration.ORIENTATION_PORTRAIT) {
                orientation = "portrait";
            }
        }

        /** get consent status and prepare the full url */
        VAMPPrivacySettings.ConsentStatus consentStatus = consentRequired ?
                (VAMPPrivacySettings.getConsentStatus() == VAMPPrivacySettings.ConsentStatus.ACCEPTED ?
                        VAMPPrivacySettings.ConsentStatus.ACCEPTED : VAMPPrivacySettings.ConsentStatus.DENIED) :
                VAMPPrivacySettings.ConsentStatus.UNKNOWN;

        // An explicit TRUE child-directed setting is always kept. Otherwise an
        // under-age-of-consent answer of TRUE or FALSE replaces it, and any other answer leaves
        // the setting unchanged.
        VAMPPrivacySettings.ChildDirected childDirected = VAMPPrivacySettings.getChildDirected();
        if (childDirected != VAMPPrivacySettings.ChildDirected.TRUE) {
            if (VAMPPrivacySettings.underAgeOfConsent() == VAMPPrivacySettings.UnderAgeOfConsent.TRUE) {
                childDirected = VAMPPrivacySettings.ChildDirected.TRUE;
            } else if (VAMPPrivacySettings.underAgeOfConsent() == VAMPPrivacySettings.UnderAgeOfConsent.FALSE) {
                childDirected = VAMPPrivacySettings.ChildDirected.FALSE;
            }
        }

        String fulllUrl = null;
        final String apiUrlConsent = "https://cdn.example/adid/%s.json";

        // Breakable block that picks the URL. When consent is required and AdResult is enabled for
        // the placement, the fixed template is used with the placement id filled in; otherwise
        // DebugLog.buildRequestUrl builds the full request with the screen, consent and
        // child-directed values.
        do {
            if ((consentRequired) && (AdResult.isEnabled(this.locationId, this.activity))) {
                String placementId = this.locationId;
                if (!AdResult.isEnabled(placementId, this.activity)) {
                    break;
                }

                fulllUrl = String.format(apiUrlConsent, placementId);
                break;
            }

            try {
                fulllUrl = DebugLog.buildRequestUrl(this.activity, this.locationId, null, null, isTesting,
                        consentStatus, childDirected, mAdWidth, mAdHeight, orientation);
            } catch (Exception ex) {
                // If building the URL throws, UNKNOWN is reported through onFail, which resets the
                // manager before any request is sent.
                ErrorDetail detail = new ErrorDetail();
                VAMPError error = VAMPError.UNKNOWN;
                this.onFail(VAMP.class.getSimpleName(), error, detail);
                return;
            }
        } while (false);

        Logger2.verbose();

        // The callback checks the response in this order: a non-200 status and a non-mediation
        // body both give SERVER_ERROR, and an empty response gives NO_ADNETWORK. Only a usable
        // response reaches handleMediation. onCancelled leaves the state unchanged.
        HttpRequest request = new HttpRequest(fulllUrl, new HttpRequest.Callback() {
            @Override
            public void onSuccess(int statusCode, String json) {
                Logger2.debug("HTTP request succeeded.");

                if (statusCode != HttpURLConnection.HTTP_OK) {
                    Logger2.warn("responseCode:" + statusCode);
                    String message = "HTTP response code ".concat(String.valueOf(statusCode));
                    onFail(VAMP.class.getSimpleName(), VAMPError.SERVER_ERROR, new ErrorDetail().setMessage(message));
                    return;
                }

                MediationResponse response = new MediationResponse(DebugLog.parseResponse(json));
                if (response.isNotMediation()) {
                    String message = "Received response is not mediation. [PlacementId:" +
                            locationId + "]";
                    Logger2.warn(message);
                    onFail(VAMP.class.getSimpleName(), VAMPError.SERVER_ERROR, new ErrorDetail().setMessage(message));
                    return;
                }

                if (response.isNoAd()) {
                    Logger2.debug("Received NoAd.");
                    onFail(VAMP.class.getSimpleName(), VAMPError.NO_ADNETWORK, new ErrorDetail());
                    return;
                }

                handleMediation(response);
            }

            @Override
            public void onError(Exception exception, int responseCode, String errMsg) {
                Logger2.error("HTTP request failed.");
                onFail(VAMP.class.getSimpleName(), VAMPError.SERVER_ERROR, new ErrorDetail().setMessage("HTTP request failed."));
            }

            @Override
            public void onCancelled() {

            }
        });
        TaskExecutor.execute(
                request, new String[0]
        );
    }

    /**
     * Destroys the previous ads and builds one RewardedAd per network entry, in response order,
     * with this manager as listener. Entries whose builder throws are logged and skipped, so ads
     * can be shorter than the response list. Loading then starts from index 0.
     */
    private void handleMediation(MediationResponse response) {
        // Destroy previous mediation
        this.destroyAds();
        this.adIndex = 0;

        ArrayList<DebugLog> nwResponses = response.getAdNetworks();
        // For example, 15 seconds gives 15000 ms. The largest allowed value, 60, gives 60000, well
        // within int range before widening to long.
        long timeout = VAMPManager.timeoutSeconds * 1000;
        ArrayList<String> adNames = new ArrayList<>(nwResponses.size());
        ArrayList<String> adNameDetails = new ArrayList<>(nwResponses.size());

        for (DebugLog nwResponse : nwResponses) {
            RewardedAd ad = null;
            try {
                ad = new RewardedAd.Builder(this.activity, nwResponse).
                        setListener(this).
                        setTimeout(timeout).
                        build();
            } catch (RewardedAd.BuildException e) {
                Logger2.warn(e.getMessage());
                continue;
            }

            String adName = ad.getAdNetworkName();
            adNames.add(DebugLog.formatAdName(adName, nwResponse.getId()));

            String detail = "(" + adName + " weight:" + nwResponse.getWeight() + " ready:" + ad.isReady() + ")";
            adNameDetails.add(detail);
            this.ads.add(ad);
        }

        /** display the log */
        StringBuilder builder = new StringBuilder();
        // Joins the details with commas and no trailing separator, for example "(A weight:1
        // ready:false),(B weight:2 ready:true)".
        int i = 0;
        int adNameDetailsSize = adNameDetails.size();
        for (final String detail : adNameDetails) {
            builder.append(detail);
            if (i < (adNameDetailsSize - 1)) {
                builder.append(",");
            }
            ++i;
        }
        Logger2.debug(builder.toString());

        // With adIndex at 0, loadAd returns false only when every builder failed and ads is empty.
        if (this.loadAd(adIndex)) {
            return;
        }

        onFail(VAMP.class.getSimpleName(), VAMPError.NO_ADSTOCK, new ErrorDetail().setMessage("startMediation failed."));
    }

    /**
     * Runs the checks in a fixed order: OS version, activity present, activity not finishing, both
     * permissions, connectivity, Play services, placement id. The first failure logs a message,
     * reports its error code through onFail (which resets the manager) and returns false.
     */
    private boolean validate(Activity activity, String locationId) {
        int sdkInt = Build.VERSION.SDK_INT;

        String msg;
        VAMPError error = VAMPError.UNKNOWN;
        ErrorDetail detail = new ErrorDetail();
        do {
            if (sdkInt < VAMP.SupportedOSVersion()) {
                msg = "Supported API is " + VAMP.SupportedOSVersion() + " or higher.";
                Logger2.warn(msg);
                error = VAMPError.NOT_SUPPORTED_OS_VERSION;
                break;
            }

            if (activity == null) {
                msg = "VAMP must have activity instance.";
                Logger2.warn(msg);
                error = VAMPError.INVALID_PARAMETER;
                break;
            }
            if (activity.isFinishing()) {
                msg = "Parent activity of VAMP have finished.";
                Logger2.warn(msg);
                error = VAMPError.INVALID_PARAMETER;
                break;
            }

            if (activity.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
                    activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                msg = "android.permission.INTERNET or android.permission.ACCESS_NETWORK_STATE missing in AndroidManifest.";
                Logger2.warn(msg);
                error = VAMPError.SETTING_ERROR;
                break;
            }

            if (!NetworkUtils.isConnected(activity)) {
                msg = "Need network connection.";
                Logger2.warn(msg);
                error = VAMPError.NEED_CONNECTION;
                break;
            }

            if (!AdIdHelper.isGooglePlayServicesAvailable()) {
                msg = "Please get the Google Play services SDK to show ads.";
                Logger2.warn(msg);
                error = VAMPError.SETTING_ERROR;
                break;
            }

            if (locationId == null || locationId.isEmpty()) {
                msg = "locationId is not set.";
                Logger2.warn(msg);
                error = VAMPError.INVALID_PARAMETER;
                break;
            }

            return true;
        } while (false);
        this.onFail(VAMP.class.getSimpleName(), error, detail.setMessage(msg));
        return false;
    }

    /**
     * Returns false only when index is past the end of ads. Otherwise it signals onLoadStart and
     * then either reports success at once for an ad that is already ready, or starts ad.load() and
     * waits for that ad's listener callbacks. So true can mean loading has only begun.
     */
    private boolean loadAd(int index) {
        if (index >= this.ads.size()) {
            return false;
        }

        RewardedAd ad = this.ads.get(index);
        String network = ad.getAdNetworkName();
        final String loadingMsg = "Start loading " +
                network +
                ". [" +
                (ad.isReady() ? "READY" : "NOT READY") +
                ']';
        Logger2.info(loadingMsg);


        this.onLoadStart(network);
        if (ad.isReady()) {
            this.onLoadSuccess(network);
            return true;
        }

        // The return value of ad.load() is only logged; progress comes from the listener
        // callbacks.
        final String requestMsg = "Load " + network + ". [" + ad.load() + ']';
        Logger2.debug(requestMsg);
        return true;
    }

    private static boolean isLoading(VAMPState state) {
        if (state == VAMPState.LOADING) {
            return true;
        }
        return false;
    }

    /**
     * Zeroes the in-memory impressions and start time without touching preferences; the next
     * show() persists the zeroed values. An unknown placement id does nothing and logs no warning.
     */
    static void resetFrequencyCap(String locationId) {
        String msg;
        do {
            if (null == locationId) {
                msg = "placementId is null.";
                break;
            }

            locationId = locationId.trim();
            if (locationId.isEmpty()) {
                msg = "placementId is empty.";
                break;
            }

            FrequencyCap frequencyCap = frequencyCaps.get(locationId);
            synchronized (LOCK) {
                if (frequencyCap != null) {
                    frequencyCap.setImpressions(0);
                    frequencyCap.setStartTime(0);
                }
            }
            return;
        } while (false);
        Logger2.warn(msg);
    }

    /**
     * A null id returns null. A missing or disabled cap returns an uncapped status full of zeros.
     * When the window has run out, impressions are reported as 0, although the stored count is
     * only cleared later by show().
     */
    static VAMPFrequencyCappedStatus getFrequencyCappedStatus(String locationId) {
        if (null == locationId) {
            Logger2.warn("placementId is null.");
            return null;
        }

        locationId = locationId.trim();
        FrequencyCap frequencyCap = frequencyCaps.get(locationId);
        if ((frequencyCap == null) || !frequencyCap.isEnabled()) {
            return new VAMPFrequencyCappedStatus(false, 0, 0, 0, 0);
        }

        boolean frequencyCapped = frequencyCap.isCapped();
        int impressions = frequencyCap.getImpressions();
        int impressionLimit = frequencyCap.getImpressionLimit();
        int timeLimit = frequencyCap.getTimeLimit();
        int remainingTime = frequencyCap.getRemainingTime();
        if (remainingTime <= 0) {
            impressions = 0;
        }
        return new VAMPFrequencyCappedStatus(
                frequencyCapped,
                impressions,
                impressionLimit,
                timeLimit,
                remainingTime);
    }

    /**
     * Sets IDLE first, then destroys the ads and cancels the timers. Called after a close, a
     * failure or an expiry, so every new show needs a new load().
     */
    private void reset() {
        this.setState(VAMPState.IDLE);
        this.destroyAds();
        this.cancelTimers();
    }

    /**
     * Clearing the list can leave adIndex past its end, which is why isReady and the show runnable
     * check the bounds.
     */
    final void destroyAds() {
        for (final RewardedAd ad : this.ads) {
            ad.destroy();
        }
        this.ads.clear();
    }

    /**
     * A cancelled Timer cannot be reused, so the field is set to null and DebugLog.ensureTimer
     * supplies one on the next load success.
     */
    private void cancelTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (this.expirationTask != null) {
            this.expirationTask.cancel();
            this.expirationTask = null;
        }
    }

    /**
     * Trims and stores the id. When an activity is present, it makes sure a cap entry exists and
     * then overwrites its limits, impressions and start time with the persisted values, using 0
     * for any missing key. Limits set by setFrequencyCap but not yet persisted by show() are
     * therefore replaced.
     */
    final void setLocation(String locationId) {
        if (null == locationId) {
            Logger2.warn("locationId is null.");
            return;
        }

        this.locationId = locationId.trim();
        if (this.activity != null) {
            FrequencyCap frequencyCapData = frequencyCaps.get(this.locationId);
            SharedPreferences prefs = this.activity.getSharedPreferences("jp.obnotia.vamp", Context.MODE_PRIVATE);
            synchronized (LOCK) {
                if (frequencyCapData == null) {
                    frequencyCapData = new FrequencyCap();
                    frequencyCaps.put(this.locationId, frequencyCapData);
                }

                if (prefs != null) {
                    int impressionLimit = prefs.getInt(prefKey("frequencycap/impressions", this.locationId), 0);
                    frequencyCapData.setImpressionLimit(impressionLimit);
                    int timeLimit = prefs.getInt(prefKey("frequencycap/timelimit", this.locationId), 0);
                    frequencyCapData.setTimeLimit(timeLimit);
                    int impression = prefs.getInt(prefKey("impression", this.locationId), 0);
                    frequencyCapData.setImpressions(impression);
                    long startTime = prefs.getLong(prefKey("frequencycap/starttime", this.locationId), 0);
                    frequencyCapData.setStartTime(startTime);

                    String message = "VAMP Preference has been loaded. frequencyCapImpression:" + frequencyCapData.getImpressionLimit() + " frequencyCapTimeLimit:" + frequencyCapData.getTimeLimit() + " impression:" + frequencyCapData.getImpressions() + " frequencyCapStartTime:" + frequencyCapData.getStartTime();
                    Logger2.verbose();
                }
            }
        }
    }

    /**
     * True only when the state is LOADED, adIndex lies within ads and that ad reports itself
     * ready.
     */
    final boolean isReady() {
        boolean ready = false;
        if (this.state == VAMPState.LOADED &&
                this.adIndex < this.ads.size() &&
                this.adIndex >= 0) {
            RewardedAd ad = this.ads.get(this.adIndex);
            if (ad != null) {
                ready = ad.isReady();
            }
        }
        return ready;
    }

    /**
     * A load during LOADING or SHOWING only logs at info level and fires no failure callback. From
     * LOADED the state drops back to IDLE, and the old ads are destroyed later by handleMediation.
     * After validation the work continues asynchronously: consent check, then advertising id, then
     * requestAd.
     */
    final void load() {
        String message;

        do {
            if (this.state == VAMPState.LOADING) {
                message = "Loading has already been called. The current vampState is LOADING.";
                break;
            }

            if (this.state == VAMPState.SHOWING) {
                message = "Loading has already been called. The current vampState is SHOWING.";
                break;
            }

            this.setState(VAMPState.IDLE);

            if (!this.validate(this.activity, this.locationId)) {
                return;
            }

            VAMPPrivacySettings.checkConsentRequired(this.activity, new VAMPPrivacySettings.ConsentRequiredListener() {
                @Override
                public void onRequired(boolean required) {
                    synchronized (LOCK) {
                        // Written under LOCK because the flag is static and requestAd reads it
                        // from whichever thread the callbacks use.
                        consentRequired = required;
                    }

                    AdIdHelper.loadAdvertisingId(VAMPManager.this.activity, new AdIdHelper.Listener() {
                        @Override
                        public void onLoaded(AdvertisingIdClient.Info advertisingId) {
                            requestAd();
                        }
                    });
                }
            });
            return;
        } while (false);

        Logger2.info(message);
    }

    /**
     * Tells the listener only when an ad was actually LOADED, then resets in every case.
     */
    final void expire(String network) {
        boolean fired = false;
        if (this.listener != null) {
            fired = (this.state == VAMPState.LOADED);
        }

        if (fired) {
            this.listener.onExpired(this.locationId, network);
        }

        this.reset();
    }

    /**
     * Works in a fixed order: readiness, activity, cap window refresh and persistence, cap check,
     * SHOWING, connectivity, then a post to the main looper. Returns true once the show is posted,
     * not once the ad is displayed. Every failure goes through onFail, which resets to IDLE and
     * destroys the loaded ad.
     */
    final boolean show() {
        if (this.isReady() && (this.adIndex < this.ads.size())) {
            if ((null == this.activity) || this.activity.isFinishing()) {
                String errorMessage = "activity is null or finishing.";
                Logger2.warn(errorMessage);

                final String network = VAMP.class.getSimpleName();
                final VAMPError error = VAMPError.INVALID_PARAMETER;
                final ErrorDetail detail = new ErrorDetail().setMessage(errorMessage);
                this.onFail(network, error, detail);
                return false;
            }

            FrequencyCap frequencyCap = frequencyCaps.get(this.locationId);
            if ((frequencyCap == null) || !frequencyCap.isEnabled()) {
                this.setState(VAMPState.SHOWING);
            } else {
                synchronized (LOCK) {
                    // For example, with a 60-minute limit whose window began 70 minutes ago, the
                    // remaining time is zero or less, so the count and start time are cleared and
                    // the next onShowStart opens a new window.
                    int remainingTime = frequencyCap.getRemainingTime();

                    // Reset the count once the time limit has passed.
                    if (remainingTime <= 0) {
                        frequencyCap.setImpressions(0);
                        frequencyCap.setStartTime(0);
                    }
                }

                // Writes all four keys, so limits from setFrequencyCap are stored here for the
                // first time and setLocation can restore them after a restart.
                if (this.activity != null) {
                    SharedPreferences prefs = this.activity.getSharedPreferences("jp.obnotia.vamp", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        editor.putInt(prefKey("impression", this.locationId), frequencyCap.getImpressions());
                        editor.putInt(prefKey("frequencycap/timelimit", this.locationId), frequencyCap.getTimeLimit());
                        editor.putInt(prefKey("frequencycap/impressions", this.locationId), frequencyCap.getImpressionLimit());
                        editor.putLong(prefKey("frequencycap/starttime", this.locationId), frequencyCap.getStartTime());
                        editor.apply();
                    }
                }

                // A capped placement fails here, and the reset discards the loaded ad, so showing
                // again requires a new load().
                if (frequencyCap.isCapped()) {
                    String errorMessage = "Frequency capped.";
                    Logger2.debug(errorMessage);

                    final String network = VAMP.class.getSimpleName();
                    final VAMPError error = VAMPError.FREQUENCY_CAPPED;
                    final ErrorDetail detail = new ErrorDetail().setMessage(errorMessage);
                    this.onFail(network, error, detail);
                    return false;
                }

                this.setState(VAMPState.SHOWING);
            }

            String message = "VAMPManager#show " + this.activity.toString();
            Logger2.verbose();
            if (!NetworkUtils.isConnected(this.activity)) {
                String errMsg = "Need network connection.";
                Logger2.warn(errMsg);

                final VAMPError error = VAMPError.NEED_CONNECTION;
                final String network = VAMP.class.getSimpleName();
                final ErrorDetail detail = new ErrorDetail().setMessage(errMsg);
                this.onFail(network, error, detail);
                return false;
            }

            final VAMPManager self = this;
            Handler handler = new Handler(Looper.getMainLooper());
            // Runs on the main thread. It checks adIndex again because a reset between posting and
            // running can empty ads. It cancels the timers so the ad cannot expire while it is on
            // screen.
            handler.post(new Runnable() {
                public void run() {
                    if (self.adIndex >= self.ads.size()) {
                        return;
                    }

                    self.cancelTimers();
                    self.ads.get(self.adIndex).show(self.activity);
                }
            });
            return true;
        }

        final String network = VAMP.class.getSimpleName();
        final VAMPError error = VAMPError.NOT_LOADED_AD;
        final ErrorDetail detail = new ErrorDetail();
        this.onFail(network, error, detail);
        return false;
    }

    @Override
    public void onClose(String network, boolean adViewed) {
        if (this.listener != null) {
            this.listener.onClosed(this.locationId, network, adViewed);
        }
        this.reset();
    }

    @Override
    public void onComplete(String network) {
        if (this.listener != null) {
            boolean fired = (this.state == VAMPState.SHOWING) || (this.state == VAMPState.IDLE);
            if (fired) {
                this.listener.onCompleted(this.locationId, network);
            }
        }
    }

    @Override
    public void onFail(String network, VAMPError error, ErrorDetail detail) {
        if (this.listener != null) {
            this.listener.onFailed(this.locationId, network, error, detail);
        }
        this.reset();
    }

    @Override
    public void onImpression(String network) {
        boolean fired = false;
        if (this.listener != null) {
            fired = (this.state == VAMPState.SHOWING);
        }

        if (fired) {
            this.listener.onReportImpression(this.locationId, network);
        }
    }

    @Override
    public void onLoadFailure(String network, VAMPError error, ErrorDetail detail) {
        if (this.listener != null) {
            if (isLoading(this.state)) {
                this.listener.onLoadFailure(this.locationId, network, error, detail);
            }
        }

        /**
         *  Iterate to search the adStock in case of Timeout.
         */
        if (error == VAMPError.MEDIATION_TIMEOUT) {
            int index = -1;
            final ArrayList<RewardedAd> ads = this.ads;
            int j = this.adIndex + 1;
            while (j < ads.size()) {
                if (ads.get(j).isLoaded()) {
                    index = j;
                    break;
                }
                j += 1;
            }

            if (index != -1) {
                this.adIndex = index;
                this.loadAd(this.adIndex);
                return;
            }

            this.onFail(VAMP.class.getSimpleName(), VAMPError.MEDIATION_TIMEOUT, new ErrorDetail());
            return;
        }

        /**
         * Down below the case of other states
         */
        if (this.state != VAMPState.LOADING) {
            String message = "LoadFailed called. The current vampState is not LOADING.";
            Logger2.debug(message);
            return;
        }

        // Other errors move on to the next network in response order. Running past the last one
        // reports NO_ADSTOCK.
        ++this.adIndex;
        if (!this.loadAd(this.adIndex)) {
            final VAMPError error2 = VAMPError.NO_ADSTOCK;
            final ErrorDetail detail2 = new ErrorDetail().setMessage("Failed to all adnetwork.");
            this.onFail(VAMP.class.getSimpleName(), error2, detail2);
        }
    }

    /**
     * Reported only while LOADING.
     */
    public void onLoadStart(String network) {
        boolean fired = false;
        if (null != this.listener) {
            fired = (this.state == VAMPState.LOADING);
        }

        if (fired) {
            this.listener.onStartLoading(this.locationId, network);
        }
    }

    @Override
    public void onLoadSuccess(String network) {
        if (this.listener != null) {
            if (isLoading(this.state)) {
                this.listener.onLoadSuccess(this.locationId, network);
            }
        }

        this.setState(VAMPState.LOADED);
        this.cancelTimers();
        timer = DebugLog.ensureTimer(timer);
        this.expirationTask = new ExpirationTimerTask(this);
        timer.schedule(this.expirationTask, 3300000L);
    }

    @Override
    public void onShowStart(String network) {
        if (this.listener != null) {
            this.listener.onOpened(this.locationId, network);
        }

        FrequencyCap frequencyCap = frequencyCaps.get(this.locationId);
        if ((frequencyCap != null) && frequencyCap.isEnabled()) {
            synchronized (LOCK) {
                frequencyCap.setImpressions(frequencyCap.getImpressions() + 1);

                int impressions = frequencyCap.getImpressions();
                String message = "FrequencyCap " + impressions;
                Logger2.debug(message);

                if (impressions == 1) {
                    long currentTime = System.currentTimeMillis();
                    frequencyCap.setStartTime(currentTime);
                }
            }

            if (this.activity != null) {
                SharedPreferences prefs = this.activity.getSharedPreferences("jp.obnotia.vamp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                if (editor != null) {
                    editor.putInt(prefKey("impression", this.locationId), frequencyCap.getImpressions());
                    editor.putLong(prefKey("frequencycap/starttime", this.locationId), frequencyCap.getStartTime());
                    editor.apply();
                }
            }
        }
    }

    /**
     * Every callback except onStateChanged receives the trimmed placement id the manager holds.
     * onStateChanged fires before the manager's state field changes.
     */
    interface Listener {
        void onStartLoading(String placementId, String network);

        void onLoadSuccess(String placementId, String network);

        void onLoadFailure(String placementId, String network, VAMPError error, ErrorDetail detail);

        void onExpired(String placementId, String network);

        void onOpened(String placementId, String network);

        void onCompleted(String placementId, String network);

        void onReportImpression(String placementId, String network);

        void onClosed(String placementId, String network, boolean completed);

        void onFailed(String placementId, String network, VAMPError error, ErrorDetail detail);

        void onStateChanged(VAMPState oldState, VAMPState newState);
    }
}
