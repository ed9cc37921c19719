/*
 * Adapts the Tapjoy rewarded-video SDK to the RewardedAd base class, reaching the SDK entirely by
 * reflection so the adapter only needs the SDK classes at runtime, which isSdkAvailable probes
 * for. configure picks one of two Connector implementations (full connect or limited connect) from
 * the JSON settings, and every later connection check, placement lookup and content request goes
 * through that connector. loadAd applies privacy flags and then either connects, with content
 * requested later by the connect-success callback, or requests content directly when already
 * connected. SDK callbacks arrive through dynamic proxies backed by three InvocationHandler inner
 * classes, which ignore events for other placement names and turn the rest into postResult codes
 * and reportError calls. configure must run before loadAd, isAdReady and showAd, since they all
 * use the connector it sets.
 */
package jp.obnotia.vamp.mediation.adnw;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import jp.obnotia.vamp.AdResult;
import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.utils.ErrorDetail;
import jp.obnotia.vamp.utils.Logger2;

import org.json.JSONObject;

public class TapjoyMediation extends RewardedAd
{
    /**
     * Hides the difference between the two connection modes; each implementation keeps its own
     * cached placement, so replacing the connector in configure also drops the old placement.
     */
    interface Connector {
        /**
         * Only starts the connection; the outcome is not returned here but delivered to a proxied
         * TJConnectListenerHandler.
         */
        void connect() throws ClassNotFoundException, IllegalAccessException,
                NoSuchFieldException, NoSuchMethodException,
                InvocationTargetException;
        boolean isConnected() throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException;
        /**
         * Returns the connector's placement, creating it and attaching a
         * TJPlacementListenerHandler proxy on the first call, so every caller below shares one
         * placement object.
         */
        Object getPlacement() throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException;
    }

    // AppKey.
    private String appKey;

    // How the Tapjoy SDK gets connected (simple or limited connect).
    private Connector connector;

    // Tapjoy placement name.
    private String placementName;


    /**
     * Delegates so the status matches the chosen mode: Tapjoy.isConnected for full connect,
     * Tapjoy.isLimitedConnected for limited connect.
     */
    private boolean isSdkConnected() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        return connector.isConnected();
    }

    /**
     * Calls TJPlacement.isContentAvailable on the connector's placement; because getPlacement
     * creates the placement when absent, the first call here also registers the placement
     * listener. A null placement gives false with a debug log instead of an exception.
     */
    private boolean isContentAvailable() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        boolean isContentAvailable = false;

        Object placement = connector.getPlacement();
        if (placement != null) {
            Class<?> clazz = Class.forName("com.tapjoy.TJPlacement");
            Method method = clazz.getMethod("isContentAvailable");
            // Method.invoke returns the primitive result boxed as Boolean, so the cast unboxes it.
            isContentAvailable = (boolean) method.invoke(placement);
        }
        else {
            Logger2.debug(formatLog("current placement is null.", null));
        }

        return isContentAvailable;
    }

    /**
     * Asks the SDK to fetch content for the placement; the outcome comes back through
     * TJPlacementListenerHandler (onRequestSuccess, onRequestFailure, onContentReady). With a null
     * placement only an error is logged and no result is posted, so the load gets no answer from
     * this path.
     */
    private void requestContent() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Object placement = connector.getPlacement();
        if (placement != null) {
            Class<?> clazz = Class.forName("com.tapjoy.TJPlacement");
            Method method = clazz.getMethod("requestContent");
            method.invoke(placement);
        }
        else {
            Logger2.error(formatLog("request error. placement is null.", null));
        }
    }

    @Override
    final void configure(final String unitId, final JSONObject json) {
        // The unit id from the mediation settings is used as the Tapjoy app key.
        appKey = unitId;
        // org.json optString returns an empty string, not null, when the key is missing, so
        // placementName is never null here.
        placementName = json.optString("placement");

        // Trimming matters because placementName is later compared with equals against the name
        // the SDK reports in every placement callback; stray whitespace would make all of them
        // look like callbacks for another placement.
        if (appKey != null) appKey = appKey.trim();
        if (placementName != null) placementName = placementName.trim();

        // optBoolean yields false when the key is absent, so full connect is the default.
        if (json.optBoolean("limitedConnect")) {
            formatLog("LimitedConnect.", null);
            Logger2.verbose();
            connector = new TapjoyLimitedConnector();
        }
        else {
            formatLog("SimpleConnect.", null);
            Logger2.verbose();
            connector = new TapjoySimpleConnector();
        }

        // Must follow the connector assignment, because getAdNetworkName derives its answer from
        // the connector's type.
        Logger2.debug(getAdNetworkName() + " SDK ver." + getAdNetworkVersion());
    }

    /**
     * Probes every SDK class this adapter loads by name; if any one is missing the adapter reports
     * the SDK unavailable instead of failing later with ClassNotFoundException.
     */
    @Override
    final boolean isSdkAvailable() {
        try {
            Class.forName("com.tapjoy.Tapjoy");
            Class.forName("com.tapjoy.TapjoyConnectFlag");

            Class.forName("com.tapjoy.TJPlacementVideoListener");
            Class.forName("com.tapjoy.TJConnectListener");
            Class.forName("com.tapjoy.TJPlacement");
            Class.forName("com.tapjoy.TJPlacementListener");
            Class.forName("com.tapjoy.TJError");
        } catch (ClassNotFoundException e) {
            return false;
        }

        return true;
    }

    /**
     * ICE_CREAM_SANDWICH is API level 14, so SDK_INT 13 or lower is rejected.
     */
    @Override
    final boolean isSupportedOsVersion() {
        // Android 4.0 or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Order matters: the activity and the privacy flags are set before any connect or content
     * request is issued in this call. Returning true only means the load was started; readiness or
     * failure is posted later by the listener proxies, and reflective failures outside the privacy
     * blocks propagate to the caller.
     */
    @Override
    final boolean loadAd() throws ClassNotFoundException, IllegalAccessException,
            NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        final Class<?> tapjoyClass = Class.forName("com.tapjoy.Tapjoy");

        Method setActivityMethod = tapjoyClass.getMethod("setActivity", Activity.class);
        // setActivity is static, so the receiver passed to invoke is null.
        setActivityMethod.invoke(null, activity);

        // GDPR
        if (VAMPPrivacySettings.getConsentStatus() != VAMPPrivacySettings.ConsentStatus.UNKNOWN) {
            // A failure here, such as the method not existing, is logged and the load continues
            // without the consent flag.
            try {
                Method setUserConsentMethod = tapjoyClass.getMethod("setUserConsent", String.class);
                // ACCEPTED sends "1"; any other known status sends "0", while UNKNOWN skips the
                // call entirely.
                if (VAMPPrivacySettings.getConsentStatus() == VAMPPrivacySettings.ConsentStatus.ACCEPTED) {
                    setUserConsentMethod.invoke(null, "1");
                    formatLog("setUserConsent(1)", null);
                }
                else {
                    setUserConsentMethod.invoke(null, "0");
                    formatLog("setUserConsent(0)", null);
                }
                Logger2.verbose();
            } catch (Exception e) {
                Logger2.error(formatLog(e.getMessage(), null));
            }
        }

        // COPPA
        if (VAMPPrivacySettings.underAgeOfConsent() != VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN ||
                VAMPPrivacySettings.getChildDirected() != VAMPPrivacySettings.ChildDirected.UNKNOWN) {
            // Like the consent block, a failure only logs and does not stop the load.
            try {
                Method belowConsentAgeMethod = tapjoyClass.getMethod("belowConsentAge", boolean.class);
                // True when either signal is TRUE. Example: underAgeOfConsent UNKNOWN and
                // childDirected TRUE gives true; underAgeOfConsent FALSE and childDirected UNKNOWN
                // gives false.
                boolean belowConsentAge = VAMPPrivacySettings.underAgeOfConsent() == VAMPPrivacySettings.UnderAgeOfConsent.TRUE ||
                        VAMPPrivacySettings.getChildDirected() == VAMPPrivacySettings.ChildDirected.TRUE;
                belowConsentAgeMethod.invoke(null, belowConsentAge);
                formatLog("belowConsentAge(" + belowConsentAge + ")", null);
                Logger2.verbose();
            } catch (Exception e) {
                Logger2.error(formatLog(e.getMessage(), null));
            }
        }

        // Already connected: only request content when none is available yet.
        if (isSdkConnected()) {
            formatLog("isConnected:true", null);
            Logger2.verbose();
            // When content is already available no request is made and this method posts no result
            // itself.
            if (!isContentAvailable()) {
                formatLog("isContentAvailable:false", null);
                Logger2.verbose();
                requestContent();
            }
        }
        else {
            // Content is not requested here; TJConnectListenerHandler calls requestContent on
            // onConnectSuccess.
            connector.connect();
        }

        return true;
    }

    /**
     * Ready only when connected, content is available and TJPlacement.isContentReady is true. The
     * && short-circuits, so isContentAvailable (and with it placement creation) is skipped while
     * not connected.
     */
    @Override
    final boolean isAdReady() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        boolean isUnitReady = false;
        if (isSdkConnected() && isContentAvailable()) {
            Object placement = connector.getPlacement();
            if (placement != null) {
                Class<?> clazz = Class.forName("com.tapjoy.TJPlacement");
                Method method = clazz.getMethod("isContentReady");
                isUnitReady = (boolean) method.invoke(placement);
            }
            else {
                Logger2.debug(formatLog("current placement is null.", null));
            }
        }
        return isUnitReady;
    }

    /**
     * The video listener proxy is attached just before showContent so the start, complete and
     * error events of this showing reach TJPlacementVideoListenerHandler. getPlacement returns the
     * placement cached during loading.
     */
    @Override
    final void showAd() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        final Class<?> placementClass = Class.forName("com.tapjoy.TJPlacement");
        Class<?> tapjoyVideoListenerClass = Class.forName("com.tapjoy.TJPlacementVideoListener");
        Object placement = connector.getPlacement();
        Method setVideoListenerMethod = placementClass.getMethod("setVideoListener", tapjoyVideoListenerClass);
        setVideoListenerMethod.invoke(placement, createProxy(tapjoyVideoListenerClass, new TJPlacementVideoListenerHandler()));

        Method method = placementClass.getMethod("showContent");
        method.invoke(placement);
    }

    /**
     * Nothing is released; the connector keeps its cached placement for the next load.
     */
    @Override
    final void clear() {
    }

    @Override
    public final String getAdNetworkName() {
        // "Tapjoy_c" marks limited mode. Before configure the connector is null, and instanceof on
        // null is false, so the name is "Tapjoy".
        return connector instanceof TapjoyLimitedConnector ? "Tapjoy_c" : "Tapjoy";
    }

    @Override
    public final String getAdNetworkVersion() {
        // Stays empty when Tapjoy.getVersion cannot be called, so callers always receive a
        // non-null string.
        String s = "";
        try {
            Method tjVersionMethod = Class.forName("com.tapjoy.Tapjoy").getMethod("getVersion");
            s =  (String)tjVersionMethod.invoke(null);
        }
        catch (Exception e) {
            formatLog(e.getMessage(), null);
            Logger2.verbose();
        }
        return s;
    }

    /**
     * Full-connect mode: Tapjoy.connect with a flag table, Tapjoy.isConnected for status and
     * Tapjoy.getPlacement for the placement.
     */
    class TapjoySimpleConnector implements Connector {
        private Object placement;

        @Override
        public final void connect() throws ClassNotFoundException, IllegalAccessException,
                NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            final Class<?> tapjoyFlagsClass = Class.forName("com.tapjoy.TapjoyConnectFlag");
            final Class<?> tapjoyClass = Class.forName("com.tapjoy.Tapjoy");
            final Class<?> connectListenerClass = Class.forName("com.tapjoy.TJConnectListener");

            // The flag key is read from the SDK's public static ENABLE_LOGGING field rather than
            // written as a literal.
            final String tapjoyConnectFlagEnableLogging = (String)(tapjoyFlagsClass.getField("ENABLE_LOGGING").get(null));
            final Hashtable<String, String> connectFlags = new Hashtable<>();
            // Boolean.toString turns the inherited debugEnabled flag into "true" or "false" as the
            // table value.
            connectFlags.put(tapjoyConnectFlagEnableLogging, Boolean.toString(debugEnabled));

            final Method connectMethod = tapjoyClass.getMethod("connect", Context.class, String.class, Hashtable.class, connectListenerClass);
            formatLog("call connect.", null);
            Logger2.verbose();
            // The application context is passed rather than the activity itself; the connect
            // listener proxy receives the result.
            connectMethod.invoke(null, activity.getApplicationContext(), appKey, connectFlags, createProxy(connectListenerClass, new TJConnectListenerHandler()));
        }

        @Override
        public final boolean isConnected() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            final Class<?> tapjoyClass = Class.forName("com.tapjoy.Tapjoy");
            Method isConnectedMethod = tapjoyClass.getMethod("isConnected");
            return (boolean)isConnectedMethod.invoke(null);
        }

        @Override
        public final Object getPlacement() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            final Class<?> tapjoyClass = Class.forName("com.tapjoy.Tapjoy");

            // Lazy creation: the placement and its listener proxy are made once per connector and
            // reused by every later call.
            if (placement == null) {
                final Class<?> listenerClass = Class.forName("com.tapjoy.TJPlacementListener");
                Method getPlacementMethod = tapjoyClass.getMethod("getPlacement", String.class, listenerClass);
                placement = getPlacementMethod.invoke(null, placementName, createProxy(listenerClass, new TJPlacementListenerHandler()));

                final Class<?> placementClass = Class.forName("com.tapjoy.TJPlacement");
                Method setMediationNameMethod = placementClass.getMethod("setMediationName", String.class);
                // Tags the placement with the mediation name and this SDK's version right after
                // creation, so every request made through it carries both.
                setMediationNameMethod.invoke(placement, "ad-generation");
                formatLog("setMediationName(ad-generation)", null);
                Logger2.verbose();
                Method setAdapterVersionMethod = placementClass.getMethod("setAdapterVersion", String.class);
                setAdapterVersionMethod.invoke(placement, VAMP.SDKVersion());
                formatLog("setAdapterVersion(" + VAMP.SDKVersion() + ")", null);
                Logger2.verbose();
            }

            return placement;
        }
    }

    /**
     * Limited-connect mode, with the same shape as the full connector but calling limitedConnect,
     * isLimitedConnected and getLimitedPlacement.
     */
    class TapjoyLimitedConnector implements Connector {
        private Object placement;

        @Override
        public final void connect() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            final Class<?> tapjoyClass = Class.forName("com.tapjoy.Tapjoy");
            Class<?> connectListenerClass = Class.forName("com.tapjoy.TJConnectListener");
            // setDebugEnabled is only called with true; when debugEnabled is false the SDK's debug
            // setting is left untouched.
            if (debugEnabled) {
                final Method setDebugEnabledMethod = tapjoyClass.getMethod("setDebugEnabled", boolean.class);
                setDebugEnabledMethod.invoke(null, debugEnabled);
                formatLog("setDebugEnabled(" + debugEnabled + ")", null);
                Logger2.verbose();
            }

            final Method connectMethod = tapjoyClass.getMethod("limitedConnect", Context.class, String.class, connectListenerClass);
            formatLog("call limitedConnect.", null);
            Logger2.verbose();
            // Unlike full connect no flag table is passed; the same TJConnectListenerHandler
            // handles the outcome.
            connectMethod.invoke(null, activity.getApplicationContext(), appKey, createProxy(connectListenerClass, new TJConnectListenerHandler()));
        }

        @Override
        public final boolean isConnected() throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            final Class<?> tapjoyClass = Class.forName("com.tapjoy.Tapjoy");
            // Status comes from isLimitedConnected so a full connection made elsewhere does not
            // count in this mode.
            Method isConnectedMethod = tapjoyClass.getMethod("isLimitedConnected");
            return (boolean)isConnectedMethod.invoke(null);
        }

        @Override
        public final Object getPlacement() throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            final Class<?> tapjoyClass = Class.forName("com.tapjoy.Tapjoy");
            if (placement == null) {
                final Class<?> listenerClass = Class.forName("com.tapjoy.TJPlacementListener");
                // Created once and then reused, as in the full connector, but via
                // getLimitedPlacement.
                Method getPlacementMethod = tapjoyClass.getMethod("getLimitedPlacement", String.class, listenerClass);
                placement = getPlacementMethod.invoke(null, placementName, createProxy(listenerClass, new TJPlacementListenerHandler()));

                final Class<?> placementClass = Class.forName("com.tapjoy.TJPlacement");
                Method setMediationNameMethod = placementClass.getMethod("setMediationName", String.class);
                setMediationNameMethod.invoke(placement, "ad-generation");
                formatLog("setMediationName(ad-generation)", null);
                Logger2.verbose();
                Method setAdapterVersionMethod = placementClass.getMethod("setAdapterVersion", String.class);
                setAdapterVersionMethod.invoke(placement, VAMP.SDKVersion());
                formatLog("setAdapterVersion(" + VAMP.SDKVersion() + ")", null);
                Logger2.verbose();
            }

            return placement;
        }
    }

    // Connect callbacks.
    class TJConnectListenerHandler implements InvocationHandler {
        /**
         * Dispatches on the callback's method name; names other than the two handled ones are
         * ignored and null is returned, which suits void listener methods.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            String methodName = method.getName();

            Logger2.debug(formatLog(String.format("%s called.", methodName), args));

            switch (methodName) {
                case "onConnectSuccess": {
                    // Completes the not-yet-connected path of loadAd by starting the content
                    // request.
                    requestContent();
                }
                break;
                case "onConnectFailure": {
                    // Result code 16 while the ad is showing, otherwise 256.
                    final int ce = TapjoyMediation.this.isShowing() ? 16 : 256;
                    VAMPError ne = VAMPError.ADNETWORK_ERROR;

                    reportError(methodName, ne, "", "");
                    postResult(new AdResult(ce, getAdNetworkName(), ne));
                }
                break;
            }

            return null;
        }
    }

    // Placement callbacks.
    class TJPlacementListenerHandler implements InvocationHandler {
        /**
         * Every handled event except onContentShow, onPurchaseRequest and onRewardRequest first
         * reads the placement name from args[0] and acts only when it equals the configured
         * placementName.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            String methodName = method.getName();

            Logger2.debug(formatLog(String.format("%s called.", methodName), args));

            switch (methodName) {
                case "onRequestSuccess": {
                    try {
                        Object placement = args[0];
                        Class<?> placementClazz = Class.forName("com.tapjoy.TJPlacement");
                        Method getNameMethod = placementClazz.getMethod("getName");
                        String pName = (String)getNameMethod.invoke(placement);
                        if (!pName.equals(TapjoyMediation.this.placementName)) {
                            formatLog("pName:" + pName + " placementName:" + TapjoyMediation.this.placementName + " not equal.", null);
                            Logger2.verbose();
                            // A break inside the try still leaves the whole switch, so nothing is
                            // posted for another placement's callback.
                            break; // Callback for another placement.
                        }
                    }
                    catch (Exception e) {
                        // If the name cannot be read the error is reported and the switch is left
                        // without posting a load result.
                        reportError(methodName, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger2.error(formatLog(e.getMessage(), null));
                        break;
                    }

                    // A successful request with no content available is turned into NO_ADSTOCK
                    // with code 256. When content is available nothing is posted here; code 128
                    // follows from onContentReady.
                    if (!isContentAvailable()) {
                        formatLog("isContentAvailable is false.", null);
                        Logger2.verbose();
                        reportError(methodName, VAMPError.NO_ADSTOCK, "", "isContentAvailable is false.");
                        postResult(new AdResult(256, getAdNetworkName(), VAMPError.NO_ADSTOCK));
                    }
                }
                break;
                case "onRequestFailure": {
                    try {
                        final Object placement = args[0];
                        final Class<?> placementClazz = Class.forName("com.tapjoy.TJPlacement");
                        final Method getNameMethod = placementClazz.getMethod("getName");
                        final String pName = (String)getNameMethod.invoke(placement);
                        if (!pName.equals(TapjoyMediation.this.placementName)) {
                            formatLog("pName:" + pName + " placementName:" + TapjoyMediation.this.placementName + " not equal.", null);
                            Logger2.verbose();
                            break; // Callback for another placement.
                        }
                    }
                    catch (Exception e) {
                        reportError(methodName, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger2.error(formatLog(e.getMessage(), null));
                        break;
                    }

                    // These defaults are reported unchanged when the error object in args[1]
                    // cannot be read.
                    int errorCode = 0;
                    String errorMessage = "";
                    try {
                        final Class<?> tapjoyErrorClass = Class.forName("com.tapjoy.TJError");
                        Object tapjoyError = args[1];
                        // The code and message fields are read only when this class check passes;
                        // otherwise the defaults 0 and "" are reported.
                        if (tapjoyError.getClass().isAssignableFrom(tapjoyErrorClass)) {
                            final Field codeField = tapjoyErrorClass.getField("code");
                            final Field messageField = tapjoyErrorClass.getField("message");

                            errorCode = codeField.getInt(tapjoyError);
                            errorMessage = (String) messageField.get(tapjoyError);
                        }
                    }
                    catch (Exception e) {
                        Logger2.error(formatLog(e.getMessage(), null));
                    }

                    Logger2.debug(formatLog("Tapjoy error code:" + errorCode + " error message:" + errorMessage, null));
                    reportError(methodName, VAMPError.ADNETWORK_ERROR, String.valueOf(errorCode), errorMessage);
                    // The detail message joins code and text, for example code 5 with message "x"
                    // becomes "(5)x".
                    postResult(new AdResult(256,
                            TapjoyMediation.this.getAdNetworkName(),
                            VAMPError.ADNETWORK_ERROR,
                            new ErrorDetail().withMessage("(" + errorCode + ")" + errorMessage)));
                }
                break;
                case "onContentReady": {
                    try {
                        final Object placement = args[0];
                        final Class<?> placementClazz = Class.forName("com.tapjoy.TJPlacement");
                        final Method getNameMethod = placementClazz.getMethod("getName");
                        final String pName = (String)getNameMethod.invoke(placement);
                        if (!pName.equals(TapjoyMediation.this.placementName)) {
                            formatLog("pName:" + pName + " placementName:" + TapjoyMediation.this.placementName + " not equal.", null);
                            Logger2.verbose();
                            break; // Callback for another placement.
                        }
                    }
                    catch (Exception e) {
                        reportError(methodName, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger2.error(formatLog(e.getMessage(), null));
                        break;
                    }

                    // Posts code 128 once the SDK reports content ready for this placement.
                    postResult(new AdResult(128, getAdNetworkName()));
                }
                break;
                case "onContentShow": {
                    // Nothing to do.
                }
                break;
                case "onContentDismiss": {
                    try {
                        Object placement = args[0];
                        Class<?> placementClazz = Class.forName("com.tapjoy.TJPlacement");
                        Method getNameMethod = placementClazz.getMethod("getName");
                        String pName = (String)getNameMethod.invoke(placement);
                        if (!pName.equals(TapjoyMediation.this.placementName)) {
                            formatLog("pName:" + pName + " placementName:" + TapjoyMediation.this.placementName + " not equal.", null);
                            Logger2.verbose();
                            break; // Callback for another placement.
                        }
                    }
                    catch (Exception e) {
                        reportError(methodName, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger2.error(formatLog(e.getMessage(), null));
                        break;
                    }

                    // Posts code 8 when this placement's content is dismissed.
                    postResult(new AdResult(8, getAdNetworkName()));
                }
                break;
                case "onPurchaseRequest": {
                    // Nothing to do.
                }
                break;
                case "onRewardRequest": {
                    // Nothing to do.
                }
                break;
                case "onClick": {
                    try {
                        Object placement = args[0];
                        Class<?> placementClazz = Class.forName("com.tapjoy.TJPlacement");
                        Method getNameMethod = placementClazz.getMethod("getName");
                        String pName = (String)getNameMethod.invoke(placement);
                        if (!pName.equals(TapjoyMediation.this.placementName)) {
                            formatLog("pName:" + pName + " placementName:" + TapjoyMediation.this.placementName + " not equal.", null);
                            Logger2.verbose();
                            break; // Callback for another placement.
                        }
                    }
                    catch (Exception e) {
                        reportError(methodName, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger2.error(formatLog(e.getMessage(), null));
                        break;
                    }

                    // Posts code 1024 with the literal name "Tapjoy", so limited mode also reports
                    // "Tapjoy" here rather than the value of getAdNetworkName.
                    postResult(new AdResult(1024, "Tapjoy"));
                }
                break;
            }

            return null;
        }
    }

    // Video listener callbacks.
    class TJPlacementVideoListenerHandler implements InvocationHandler {
        /**
         * Handles only the three video events below; any other name is ignored and null returned.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String methodName = method.getName();

            Logger2.debug(formatLog(String.format("%s called.", methodName), args));

            switch (methodName) {
                case "onVideoStart":
                    try {
                        final Object placement = args[0];
                        final Class<?> placementClazz = Class.forName("com.tapjoy.TJPlacement");
                        final Method getNameMethod = placementClazz.getMethod("getName");
                        String pName = (String)getNameMethod.invoke(placement);
                        if (!pName.equals(TapjoyMediation.this.placementName)) {
                            formatLog("pName:" + pName + " placementName:" + TapjoyMediation.this.placementName + " not equal.", null);
                            Logger2.verbose();
                            break; // Callback for another placement.
                        }
                    } catch (Exception e) {
                        reportError(methodName, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger2.error(formatLog(e.getMessage(), null));
                        break;
                    }

                    // initialVideoStart is an inherited flag cleared after the first start, so
                    // code 64 and onVideoStarted happen once; a repeated start only reports an
                    // error until something sets the flag again.
                    if (!initialVideoStart) {
                        reportError(methodName, VAMPError.ADNETWORK_ERROR, "", "initialVideoStart is false.");
                        formatLog("initialVideoStart is false.", null);
                        Logger2.verbose();
                        break;
                    }
                    initialVideoStart = false;

                    onVideoStarted();
                    postResult(new AdResult(64, getAdNetworkName()));
                    break;
                case "onVideoComplete":
                    try {
                        Object placement = args[0];
                        Class<?> placementClazz = Class.forName("com.tapjoy.TJPlacement");
                        Method getNameMethod = placementClazz.getMethod("getName");
                        String pName = (String)getNameMethod.invoke(placement);
                        if (!pName.equals(TapjoyMediation.this.placementName)) {
                            formatLog("pName:" + pName + " placementName:" + TapjoyMediation.this.placementName + " not equal.", null);
                            Logger2.verbose();
                            break; // Callback for another placement.
                        }
                    } catch (Exception e) {
                        reportError(methodName, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger2.error(formatLog(e.getMessage(), null));
                        break;
                    }

                    // Same one-shot guard for completion: the first completion posts code 4 after
                    // onVideoCompleted, and later ones only report an error.
                    if (!initialVideoComplete) {
                        reportError(methodName, VAMPError.ADNETWORK_ERROR, "", "initialVideoComplete is false.");
                        formatLog("initialVideoComplete is false.", null);
                        Logger2.verbose();
                        break;
                    }
                    initialVideoComplete = false;

                    onVideoCompleted();
                    postResult(new AdResult(4, getAdNetworkName()));
                    break;
                case "onVideoError": {
                    try {
                        Object placement = args[0];
                        Class<?> placementClazz = Class.forName("com.tapjoy.TJPlacement");
                        Method getNameMethod = placementClazz.getMethod("getName");
                        String pName = (String)getNameMethod.invoke(placement);
                        if (!pName.equals(TapjoyMediation.this.placementName)) {
                            formatLog("pName:" + pName + " placementName:" + TapjoyMediation.this.placementName + " not equal.", null);
                            Logger2.verbose();
                            break; // Callback for another placement.
                        }
                    }
                    catch (Exception e) {
                        reportError(methodName, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger2.error(formatLog(e.getMessage(), null));
                        break;
                    }

                    VAMPError ne = VAMPError.ADNETWORK_ERROR;

                    // args[1] is used directly as the error text and the two flags are appended
                    // with no separator, for example "msg" gives "msginitialVideoStart:false
                    // initialVideoComplete:true".
                    reportError(methodName, ne, "",
                            (String)args[1] +
                            "initialVideoStart:" + initialVideoStart + " initialVideoComplete:" + initialVideoComplete);
                    // As with a connect failure, code 16 while showing and 256 otherwise.
                    int ce = TapjoyMediation.this.isShowing() ? 16 : 256;
                    postResult(new AdResult(ce, getAdNetworkName(), ne));
                }
                break;
            }

            return null;
        }
    }

}
