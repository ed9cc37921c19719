/*
 * Read-only settings: store mode, free-read, billing and launch-ad switches, and a login activity
 * class.
 */
package jp.co.gartavia.comic.app;

public interface BillingSettings {

    enum AppStore {
        NONE, HYBRID, DOKUHA
    }

    AppStore getMode();

    boolean isFreeReadEnabled();

    Class<?> getLoginClass();

    boolean isBillingEnabled2();

    /** 起動時広告を出すかどうか */
    boolean isLaunchAdEnabled();

}
