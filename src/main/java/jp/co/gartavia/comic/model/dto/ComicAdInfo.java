/*
 * Describes one ad entry: network, position, format, spot ID, and a weight that AdInfoDatabase
 * uses in its weighted draw. Jackson fills Builder with numeric codes, and build turns each code
 * into its enum with fromOrdinal and copies the rest. When the option string is non-empty, it is
 * kept and also parsed into a JSONObject.
 */
package jp.co.gartavia.comic.model.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import jp.co.raltato.comic.ad.AdTypes;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class ComicAdInfo {
	/**
	 * Weight in the draw; when two or more entries compete, an entry with 0 is never picked.
	 */
	public int mRate;
	public AdTypes.AdNetwork mAdnet;
	public AdTypes.AdPosition mPosition;
	public AdTypes.AdFormat mKind;
	
	public String mSpotId;
	
	public int mServiceMediaID;	    //サービスメディアID
	
	public String mOptionString;
	public JSONObject mOption = null;

	@JsonIgnoreProperties(ignoreUnknown = true)
    static public class Builder{

    	@JsonProperty("rate")
    	public int mRate;

    	@JsonProperty("adnet")
    	public int mAdnet;

    	@JsonProperty("option")
    	public String mOptionString;

    	@JsonProperty("position")
    	public int mPosition;

    	@JsonProperty("kind")
    	public int mKind;


    	@JsonProperty("spot_id")
		public String mSpotId;


    	@JsonProperty("service_media_id")
		public int mServiceMediaID;

    	@JsonCreator
        public Builder() {

        }

    	public ComicAdInfo build() {
    		// アダプターを設定
    		ComicAdInfo info = new ComicAdInfo();
    		info.mServiceMediaID = mServiceMediaID;
    		Logger2.v("  adInfo adnet:"+ mAdnet +  " kind:" + mKind + " position:" + mPosition + " spotId:"+mSpotId);
    		info.mPosition = AdTypes.AdPosition.fromOrdinal(mPosition);
    		info.mAdnet = AdTypes.AdNetwork.fromOrdinal(mAdnet);
    		info.mKind = AdTypes.AdFormat.fromOrdinal(mKind);
    		info.mSpotId = mSpotId;
    		// アダプターの重みを設定
    		info.mRate = mRate;
    		// build calls equals on the option string, so the JSON must carry an option key. An
    		// empty string leaves both mOptionString and mOption null.
    		if(!mOptionString.equals("") ){
    			try {
			        // The raw string is stored before parsing, so a JSONException leaves
			        // mOptionString set and mOption null; the exception is only printed.
			        info.mOptionString = mOptionString;
    				info.mOption = new JSONObject(mOptionString);
    				for (int index = 0; index < info.mOption.length(); index++) {
    				}
    			}catch(JSONException e){
    				e.printStackTrace();
    			}
    		}
    		return info;
    	}
    }
}
