/*
 * Parses a JSON object whose keys are item ids and whose values describe items. Each value is
 * deserialised with Jackson into a Builder and built into an ItemInfo, and the outer key is then
 * stored as mId. The static sort orders items by ascending priority using ItemInfoComparator.
 */
package jp.co.gartavia.comic.model.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfo {
	
	/**
	 * Not part of the item's JSON body. The parser fills it from the enclosing object key, for
	 * example "happy_birthday_01".
	 */
	public String mId;			    /* JSON のキー */
	public String mName;            /* "name":"ウルトラセカンドカード１", */
	public String mDescriptionPoint;/* "description_point":"ウルトラセカンドカード１", */
	public float mPoint;            /* "point":30, */
	public int mPriority;           /* "priority":1 */
	
    @Override
    public String toString() {
        return new StringBuffer()
            .append( "id=" ).append( mId ).append( ", " )
            .append( "name=" ).append( mName ).append( ", " )
            .append( "description_point=" ).append( mDescriptionPoint ).append( ", " )
            .append( "point=" ).append( mPoint ).append( ", " )
            .append( "priority=" ).append( mPriority )
            .toString();
    }
    /**
     * 
     * {
    		 "name" : "ウルトラセカンドカード１",
    		 "description_point" : "ウルトラセカンドカード１",
    		 "point" : "30",
    		 "priority" : "1"
    	 } 
     */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder {
	    @JsonProperty("name")
	    public String mName;

        @JsonProperty("description_point")
        public String mDescriptionPoint;

        /**
         * The sample gives "30" as a quoted string. Jackson's default coercion turns it into
         * 30.0f, and "1" for priority into the int 1.
         */
        @JsonProperty("point")
        public float mPoint;
        
        @JsonProperty("priority")
        public int mPriority;

        /**
         * コンストラクタ.
         */
        @JsonCreator
        public Builder() {/* 処理無し */}
        
	    /**
	     * Copies four fields and leaves mId null, so a caller using build() directly must set the
	     * id itself. Nothing in this body throws ParseException.
	     */
	    public ItemInfo build() throws ParseException {
	        ItemInfo it = new ItemInfo();
	        it.mName = mName;
	        it.mDescriptionPoint = mDescriptionPoint;
	        it.mPoint = mPoint;
            it.mPriority = mPriority;
	        return it;
	    }
	}
    
    /**
     * Orders by mPriority ascending and returns 0 for equal priorities. For example, priorities 2,
     * 1 and 2 sort to 1, 2, 2.
     */
    public static class ItemInfoComparator implements Comparator<ItemInfo> {

        @Override
        public int compare(ItemInfo arg0, ItemInfo arg1) {
            if ( (arg0).mPriority < (arg1).mPriority ) {
                return -1;
            }
            if ( (arg0).mPriority == (arg1).mPriority ) {
                return 0;
            }
            return 1;
        }
        
    }
    
	/**
	 * Sorts the given list in place and returns the same instance. Collections.sort is stable, so
	 * items with equal priority keep their input order.
	 */
	public static List<ItemInfo> sort(List<ItemInfo> list) {
        Collections.sort(list, new ItemInfoComparator());
        return list;
	}
	
    /**
     * アイテム情報をパースする.
     * "{\"happy_birthday_01\" : {\"name\" : \"ウルトラセカンドカード１\",\"description_point\" : \"ウルトラセカンドカード１\"," + 
     *    "    \"point\" : \"30\",\"priority\" : \"1\" },\"happy_birthday_02\" : { \"name\" : \"ウルトラセカンドカード２\",\"description_point\" : \"ウルトラセカンドカード２\","+
     *    "    \"point\" : \"50\",\"priority\" : \"2\" } }";
     * @param json json
     * @throws IOException IOException
     * @throws JSONException JSONException
     * @throws ParseException ParseException
     */
	public static List<ItemInfo> parser(String json) throws IOException, JSONException, ParseException {
        List<ItemInfo> list = new ArrayList<ItemInfo>();
        
        ObjectMapper mapper = new ObjectMapper();
        
        // The result list follows the order of keys() rather than priority. Callers must use
        // sort() if they need priority order.
        JSONObject alls = new JSONObject(json);
        Iterator<?> keys = alls.keys();
        while( keys.hasNext() ){
            String key = (String)keys.next();
            // getJSONObject throws JSONException if any value is not an object. The exception
            // propagates and no partial list is returned.
            JSONObject part = (JSONObject) alls.getJSONObject(key);
            // Each inner object is turned back into text so Jackson can bind it to the Builder's
            // annotated fields.
            ItemInfo.Builder builder = 
            		mapper.readValue(
            				part.toString(), ItemInfo.Builder.class);
            ItemInfo rs = builder.build();
            // Assigned after build(), because build() never sets mId.
            rs.mId = key;
            list.add(rs);
        }
        
        return list;
    }
}
