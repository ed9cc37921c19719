/*
 * Holds an add type string and a string-to-string point map read from the JSON pointInfo object
 * through Builder. build copies the type and hands over the same map instance rather than a copy,
 * logging the map at verbose level.
 */
package jp.co.gartavia.comic.model.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

import jp.co.raltato.comic.util.Logger2;

public class ComicAdPointInfo {
	public String mAddType;
	public HashMap<String,String> mPointInfo;

	@JsonIgnoreProperties(ignoreUnknown = true)
    static public class Builder{

		@JsonProperty("add_type")
        public String mAddType;

		@JsonProperty("point_info_list")
		public HashMap<String,String> mPointInfo;

    	@JsonCreator
        public Builder() {

        }
    	public ComicAdPointInfo build() {
    		ComicAdPointInfo pointInfo = new ComicAdPointInfo();
    		pointInfo.mAddType = mAddType;
    		Logger2.v("portalAdInfo mPointInfo:"+ mPointInfo );
    		pointInfo.mPointInfo = mPointInfo ;
    		return pointInfo;
    	}
	}
}
