/*
 * Holds dialog settings read from JSON by Jackson: scheme, visibility, message, URL and interval.
 * Unknown keys are ignored, and an absent scheme stays an empty string.
 */
package jp.co.gartavia.comic.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DialogStatusWebInfo {
	@JsonProperty("scheme")
	public String mScheme = "";
	@JsonProperty("visible")
	public boolean mVisible;
	@JsonProperty("message")
	public String mMessage;
	@JsonProperty("url")
	public String mUrl;
	@JsonProperty("interval")
	public long mInterval;
}
