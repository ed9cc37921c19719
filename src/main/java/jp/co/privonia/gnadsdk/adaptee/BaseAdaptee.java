package jp.co.privonia.gnadsdk.adaptee;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import jp.co.privonia.gnadsdk.common.SdkException;
import jp.co.privonia.gnadsdk.common.DeviceUtils2;
import jp.co.privonia.gnadsdk.common.SdkLogger;

/**
 * 広告ネットワークをアダプトするための抽象クラスの基盤<br>
 * Abstract base class of an ad network adaptee.
 */
public abstract class BaseAdaptee {
	
	/**
	 * Called from the load timeout with error code 81001, on the thread that created the adaptee.
	 */
	public interface AdListener2 {
		void onLoadError(SdkException error);  // there is error when loading this ad
	}

	public enum AdState {
		INIT,		// only created
		EXISTS,
		TIMEOUT		// loading timed out
	}
	protected AdListener2 listener;
	/**
	 * Final, so subclasses cannot replace how the listener is stored.
	 */
	public final void setListener(AdListener2 listener) {
		this.listener = listener;
	}
	
	protected String slotId;
	protected AdCallback host;

	protected String networkName;  // name of the network
	protected Bundle extras;
	protected String adUnit;
	protected ArrayList<String> keywords;
	protected String deviceId;
	protected boolean testMode;
	
	protected String clientId;//zoneInfo[].adType
	protected double cpm;//zoneInfo[].Amount
	protected int timeout;//zoneInfo[].ResetMinutes
	protected ZoneInfo.ZoneType adType;//zoneInfo[].ZoneType
	protected Activity activity;
	//継承先に共通のデータ
	protected AdState state = AdState.INIT;

	/**
	 * A Handler built with no Looper binds to the creating thread, which must have a Looper; the
	 * timeout runnable runs there.
	 */
	private Handler handler = new Handler();
		
	protected SdkLogger logger = SdkLogger.getInstance();
	
	/**
	 * 広告ネットワーク毎にAdapteeを作成
	 * Creates different adaptee instance based on ad type
	 * @param adNetwork ad nwを格納する Parameters needed for that ad network
	 * @return Adaptee, or null if it cannot be loaded
	 */
	static BaseAdaptee createAdaptee(AdNetwork adNetwork){

		// Stays empty for any other zone type, so Class.forName fails and null is returned.
		String className = "";
		
		SdkLogger logger = SdkLogger.getInstance();

		// using reflection to load a class
		try {
			 if (adNetwork.adType == ZoneInfo.ZoneType.RewardVideo) {
				 className = "jp.co.privonia.gnsrewardadapter." + adNetwork.className;
			 } else if (adNetwork.adType == ZoneInfo.ZoneType.FullscreenInterstitial) {
				 className = "jp.co.privonia.gnsfullscreeninterstitialadapter." + adNetwork.className;
			 }
			Class<?> adapteeClass = Class.forName(className);  
			Object adaptee = adapteeClass.newInstance();
			// A class that is not a BaseAdaptee falls through to the failure log and null.
			if (adaptee instanceof BaseAdaptee) {
				return (BaseAdaptee) adaptee;  
			}
		} catch (Exception e) {
			// On an exception both this line and the failure line below are logged.
			logger.logError("Adaptee", adNetwork.className
					+ ":adaptee:" + e.getMessage());
		}
		// log its failure
		logger.logError("Adaptee", adNetwork.className
				+ ":Failed to load " + className);
		
		return null;
	}

	/**
	 * 初期化
	 * Sets the common data and starts a 10 second load timeout.
	 * 
	 * @param adActivity
	 * @param slotId
	 * @param zoneInfo
	 * @param adNetwork
	 * @param adUnit
	 * @param host
	 */
	public final void initialize(
			final Activity adActivity,
			String slotId ,
			ZoneInfo zoneInfo ,
			AdNetwork adNetwork,
			String adUnit,
			AdCallback host
			){

			//共通データのセット
			activity = adActivity;
			this.host = host;
			this.slotId = slotId;
			this.extras = adNetwork.getExtras();
			this.adUnit = adUnit;
			this.networkName= adNetwork.networkName;
			// Uses activity, so activity must be assigned first.
			this.deviceId = DeviceUtils2.getDeviceId(activity);
			this.testMode = Environment2.getInstance().adnwTestMode;
			this.keywords = adNetwork.keywords;
			
			this.clientId = zoneInfo.adType;
			this.cpm = zoneInfo.amount;
			// Reset minutes from the zone; unrelated to the fixed 10-second load timeout.
			this.timeout = zoneInfo.resetMinutes;
			this.adType = zoneInfo.zoneType;

			// trigger the timeout through the handler after 10 seconds
			logger.logAtDebug(Log.DEBUG, "Adaptee", pause() + ":timeoutSetHandler after10 seconds timeout");
			// Never cancelled; each initialize call posts one more timeout.
			handler.postDelayed(new Runnable() {
				@Override
				public final void run() {
	
					AdState status = destroy();
					logger.logAtDebug(Log.DEBUG, "Adaptee", pause() + ":timeout status="+status);
					
					// Only an adaptee still in INIT is timed out; any other state is left as it
					// is.
					if (status == AdState.INIT) {
						logger.logAtDebug(Log.DEBUG, "Adaptee", pause() + ":timeout processing");
						state = AdState.TIMEOUT;
						
						// 81001: adaptee load timeout error code
						SdkException error = new SdkException(pause(), 81001);
						
						// With no listener the timeout only changes state.
						if(listener != null) {
							logger.logAtDebug(Log.DEBUG, "Adaptee", pause() + "advertisement loading Failed" + error.getMessage());
						    
							listener.onLoadError(error);
						}
					} else {
						logger.logAtDebug(Log.DEBUG, "Adaptee", pause() + ":timeout no processing");
					}
				}
			}, 10 * 1000);
			// set state
			state = AdState.INIT;
	}

	/**
	 * Returns the name that identifies this adaptee in logs and errors.
	 */
	public abstract String pause();
	
	public abstract boolean resume();
	
	/**
	 * Returns the current load state; checked when the load timeout fires.
	 */
	public abstract AdState  destroy();

	public abstract boolean reset();


}
