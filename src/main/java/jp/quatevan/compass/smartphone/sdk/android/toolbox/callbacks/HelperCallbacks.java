package jp.quatevan.compass.smartphone.sdk.android.toolbox.callbacks;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Aggregated callbacks definition
 *
 */
public final class HelperCallbacks {

	/**
	 * Marker interface
	 *
	 */
	public interface Callback {
	}
	
	/**
	 * Google API client callback interface
	 *
	 */
	public interface GoogleApiClientCallback extends Callback {
		
		/**
		 * API is connected
		 * @param googleApiClient
		 */
    	public void onConnected(GoogleApiClient googleApiClient);
    	
    	/**
		 * API is disconnected
		 */
    	public void onDisconnected();
    	
    	/**
		 * API is canceled
		 */
    	public void onCanceled();
	}
	
	/**
	 * Google API location callback interface
	 *
	 */
	public interface FusedLocationCallback extends GoogleApiClientCallback {
		
		/**
		 * Location fixed
		 * @param location
		 */
		public void onFixLocation(Location location);
		
		/**
		 * API disabled
		 */
		public void onDisabled();
	}
	
	/**
	 * Hidden unused constructor
	 */
	private HelperCallbacks() {
	}
}
