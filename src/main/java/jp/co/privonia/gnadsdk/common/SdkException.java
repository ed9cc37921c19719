/*
 * A checked exception that carries an integer error code, a message and the name of the ad network
 * that failed. Two constructors derive the message from the code through a fixed table; the third
 * takes a caller's message and sets the code to 9001. getMessage returns this class's own field,
 * because no message is passed to the superclass.
 */
package jp.co.privonia.gnadsdk.common;

/**
 *
 * 例外クラス
 *
 * これはアプリから利用される例外を通知するためのクラスです。
 * onAdFailed時に返却されます。
 *
 */
public final class SdkException extends Exception{

    /**
     * The class is final, so only these constructors set these fields, each of them once.
     */
    protected String message;
    protected int errorCode;
    protected String adNetworkName;

    /** メッセージを取得します*/
    @Override
    public String getMessage()
    {
        return this.message;
    }

    /**
     * エラーコードの取得します。
     * @return エラーコード
     */
    public int getErrorCode()
    {
        return this.errorCode;
    }

    /**
     * 発生した広告ネットワーク名の取得します。
     * @return 広告ネットワークの名称
     */
    public String getAdNetworkName()
    {
        return this.adNetworkName;
    }

    // 各メッセージの取得
    private static String errorMessageFor( int error )
    {
        String msg = null;

        switch (error) {
            case 9001:
                msg = "An error occurred.";
                break;
            case 1001:
                msg = "Network error.";
                break;
            case 1011:
                msg = "statuscode is not ok.";
                break;
            case 1101:
                msg = "Could not get Zone information.";
                break;
            case 1201:
                msg = "Could not get Zone Adsource.";
                break;

            // The codes from here on cover playback state, ad-network failures and VAST or
            // media-file problems, as their messages show.
            case 10531:
                msg = "Ad playback limit exceeded.";
                break;
            case 10511:
                msg = "Ad is not ready.";
                break;
            case 10521:
                msg = "You are already playing.";
                break;
            case 10541:
                msg = "Ad could not be acquired due to ad distribution ratio.";
                break;
            case 80001:
                msg = "Failed to initialize ADNW.";
                break;
            case 80011:
                msg = "ADNW stock outage occurred.";
                break;
            case 80021:
                msg = "ADNW ad playback failed.";
                break;
            case 80031:
                msg = "ADNW ad playback ended failing.";
                break;
            case 80041:
                msg = "I failed to grant ADNW's reward to you.";
                break;
            case 81001:
                msg = "ADNW could not be loaded within a certain period of time.";
                break;
            case 81011:
                msg = "GNAdSDK and adapter version are not compatibility. ";
                break;
            case 89001:
                msg = "An error occurred in ADNW.";
                break;

            case 20001:
                msg = "The VastUrl request failed.";
                break;
            case 20011:
                msg = "The format of VastXml is invalid.";
                break;
            case 20021:
                msg = "Vast tracking event request failed.";
                break;
            case 21001:
                msg = "The MediaFile request failed.";
                break;
            case 21011:
                msg = "MediaFile is larger than the disk cap.";
                break;
            default:
                msg = "An exception error occurred.";
                break;
        }

        return msg;
    }

    /**
     * コンストラクタ
     */
    public SdkException(int _errorCode) {
        // Example: new SdkException(1001), which HttpConnection throws on any connection failure,
        // gets the message "Network error.".
        this.errorCode = _errorCode;
        this.message = SdkException.errorMessageFor(_errorCode);
        // With only a code, the error is attributed to "Privonia".
        this.adNetworkName = "Privonia";
    }

    /**
     * コンストラクタ
     */
    public SdkException(String _adNetworkName ,int _errorCode) {
        // The network name is stored exactly as given, null included.
        this.adNetworkName = _adNetworkName;
        this.errorCode = _errorCode;
        this.message = SdkException.errorMessageFor(_errorCode);
    }

    /**
     * コンストラクタ
     */
    public SdkException( String _adNetworkName ,String _message) {
        this.adNetworkName = _adNetworkName;
        // Code 9001 is fixed here, but the caller's text replaces the table message; the adapter
        // maps 9001 to an internal error.
        this.errorCode = 9001;
        this.message = _message;
    }
}
