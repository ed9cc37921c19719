/*
 * Process-wide singleton of SDK settings: the texts and cancel switch of the player's confirm
 * dialog, and the mediation base URL that DebugLog.buildRequestUrl extends with query parameters.
 */
package jp.obnotia.vamp;

/**
 * SDK-wide settings: the player's cancel dialog and the mediation server address.
 */
public class VAMPConfiguration {
    private static final VAMPConfiguration INSTANCE = new VAMPConfiguration();

    /**
     * The class has only getters, so these values keep their initial text for the life of the
     * process.
     */
    private boolean playerCancelable = true;
    private String playerAlertTitleText = "Confirm";
    private String playerAlertBodyText = "If you close the video now, you will not get the reward.";
    private String playerAlertCloseButtonText = "Close";
    private String playerAlertContinueButtonText = "Continue";
    /**
     * Fixed base address; every mediation request starts from it.
     */
    private final String mediationUrl = "https://mediation.vamp.example/v1/ad";

    public static VAMPConfiguration getInstance() {
        return INSTANCE;
    }

    public boolean isPlayerCancelable() {
        return playerCancelable;
    }

    public String getPlayerAlertTitleText() {
        return playerAlertTitleText;
    }

    public String getPlayerAlertBodyText() {
        return playerAlertBodyText;
    }

    public String getPlayerAlertCloseButtonText() {
        return playerAlertCloseButtonText;
    }

    public String getPlayerAlertContinueButtonText() {
        return playerAlertContinueButtonText;
    }

    public String getMediationUrl() {
        return mediationUrl;
    }
}
