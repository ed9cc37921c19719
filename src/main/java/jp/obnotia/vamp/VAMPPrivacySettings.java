/*
 * Static store of the app's privacy answers, each starting at UNKNOWN. DebugLog.buildRequestUrl
 * takes the same consent and child-directed enum types and sends their names.
 */
package jp.obnotia.vamp;

import android.app.Activity;

/**
 * Privacy answers given by the app, passed on to the server and the ad networks.
 */
public class VAMPPrivacySettings {
    public enum ConsentStatus { UNKNOWN, ACCEPTED, DENIED }

    public enum ChildDirected { UNKNOWN, TRUE, FALSE }

    public enum UnderAgeOfConsent { UNKNOWN, TRUE, FALSE }

    public interface ConsentRequiredListener {
        void onRequired(boolean required);
    }

    /**
     * Only getters exist, so all three stay UNKNOWN in this class.
     */
    private static ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private static ChildDirected childDirected = ChildDirected.UNKNOWN;
    private static UnderAgeOfConsent underAgeOfConsent = UnderAgeOfConsent.UNKNOWN;

    public static ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public static ChildDirected getChildDirected() {
        return childDirected;
    }

    public static UnderAgeOfConsent underAgeOfConsent() {
        return underAgeOfConsent;
    }

    /**
     * Whether GDPR consent applies to this user. No region lookup is made here: it reports false.
     */
    public static void checkConsentRequired(Activity activity, ConsentRequiredListener listener) {
        // The listener is called at once on the calling thread with false. activity is not used,
        // and a null listener throws NullPointerException.
        listener.onRequired(false);
    }
}
