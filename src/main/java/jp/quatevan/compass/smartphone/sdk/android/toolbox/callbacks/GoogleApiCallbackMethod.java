package jp.quatevan.compass.smartphone.sdk.android.toolbox.callbacks;

/**
 * Different callback methods
 */
public enum GoogleApiCallbackMethod implements CallbackMethodEnum {
	/**
	 * GoogleApiClientCallback: On Connected Action
	 * @see GoogleApiClientCallback
	 */
	API_GOOGLE_CONNECT,
	/**
	 * GoogleApiClientCallback: On Canceled Action
	 * @see GoogleApiClientCallback
	 */
	API_GOOGLE_CANCEL,
	/**
	 * GoogleApiClientCallback: On Disconnected Action
	 * @see GoogleApiClientCallback
	 */
	API_GOOGLE_DISCONNECT,
	/**
	 * FusedLocationCallback: On Fix Location Action
	 * @see FusedLocationCallback
	 */
	API_FUSED_LOCATION_FIX_LOCATION,
	/**
	 * FusedLocationCallback: On Disable Action
	 * @see FusedLocationCallback
	 */
	API_FUSED_LOCATION_DISABLE
}
