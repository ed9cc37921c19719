/*
 * Holds a user's share state: whether sharing is allowed, from when, the points it earns and the
 * message and URL to share. The Builder receives the JSON, with the date in seconds, and build
 * turns it into a Date. After a share, shared() marks the object with UNKNOWN_DATE, and isShared
 * detects that marker.
 */
package jp.co.gartavia.comic.model.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class SnsStatus {

  /**
   * Marker date at the smallest possible millisecond value; it is compared in isShared to tell
   * "already shared" apart from a real sharable date.
   */
  public final static Date UNKNOWN_DATE = new Date(Long.MIN_VALUE);

  public long mDokuhaUserId;

  public boolean mIsSharable;

  public Date mSharableDate;

  public double mPoint;

  public String mShareMessage;

  public String mShareUrl;

  /**
   * シェア後にset
   */
  public void shared() {
    mIsSharable = false;
    mSharableDate = UNKNOWN_DATE;
  }

  /**
   * シェア済みか
   *
   * @return true:シェア済み false:未シェアの場合
   */
  public boolean isShared() {
    // Both conditions must hold: a status that is merely not sharable but still has a real date
    // counts as not shared. mSharableDate must be non-null here, which build and shared() both
    // ensure.
    return !mIsSharable && (0 == mSharableDate.compareTo(UNKNOWN_DATE));
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("");
    sb.append(mDokuhaUserId).append(", ");
    sb.append("is_sharable=").append(mIsSharable).append(", ");
    sb.append("sharable_date=").append(mSharableDate).append(", ");
    sb.append("point=").append(mPoint).append(", ");
    sb.append("share_message=").append(mShareMessage).append(", ");
    sb.append("share_url=").append(mShareUrl);
    return sb.toString();
  }


  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Builder {
    @JsonProperty("dokuha_user_id")
    public long mDokuhaUserId;
    /**
     * シェア可能か否かを取得します。
     *
     */
    @JsonProperty("is_sharable")
    public boolean mIsSharable;
    /**
     * シェア可能日を取得します。
     *
     */
    @JsonProperty("sharable_date")
    public long mSharableDate;
    /**
     * シェアして獲得可能なポイントを取得します。
     *
     */
    @JsonProperty("point")
    public double mPoint;
    /**
     * シェアする場合に付加する文言を取得します。
     *
     */
    @JsonProperty("share_message")
    public String mShareMessage;
    /**
     * シェアする url を取得します。
     *
     */
    @JsonProperty("share_url")
    public String mShareUrl;

    @JsonCreator
    public Builder() {
    }

    public SnsStatus build() {

      SnsStatus info = new SnsStatus();
      info.mDokuhaUserId = mDokuhaUserId;
      info.mIsSharable = mIsSharable;
      // The JSON value is in seconds and Date expects milliseconds, so 60 becomes 60000.
      info.mSharableDate = new Date(mSharableDate * 1000);
      info.mPoint = mPoint;
      info.mShareMessage = mShareMessage;
      info.mShareUrl = mShareUrl;
      return info;
    }
  }
}
