/*
 * Turns a JSON store point transaction into a typed object. The Builder receives the comic id,
 * points, operation type, a detail string and a date as text, and build parses the text and
 * converts the type.
 */
package jp.co.gartavia.comic.model.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.raltato.comic.util.Logger2;

public class StorePointTransaction {
  public float mPoint;
  public OperationType mOperationType;
  public String mOperationDetail;
  public long mComicID;
  public Date mCreateDate;

  public static enum OperationType {

    ADD("add"),
    DELETE("delete");

    String mType;

    OperationType(String type) {
      mType = type;
    }

    /**
     * Returns null when no value matches or when targetType is null; each comparison is logged.
     */
    static public OperationType get(String targetType) {
      for (OperationType type : OperationType.values()) {
        Logger2.d(type.mType + "" + targetType);
        if (type.mType.equals(targetType)) {
          return type;
        }
      }

      return null;
    }
  }

  ;

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Builder {

    @JsonProperty("comic_id")
    public long mComicID;

    @JsonProperty("point")
    public float mPoint;

    @JsonProperty("operation_type")
    public String mOperationType;

    /**
     * Unlike the other keys, this one is camelCase and must match the JSON exactly.
     */
    @JsonProperty("storeTransactionDetailString")
    public String mOperationDetail;

    @JsonProperty("create_date_text")
    public String mCreateDate;

    @JsonCreator
    public Builder() {
    }

    public StorePointTransaction build() throws ParseException {
      StorePointTransaction info = new StorePointTransaction();
      info.mPoint = mPoint;
      info.mOperationType = OperationType.get(mOperationType);
      info.mComicID = mComicID;
      // Parses a year-month-day text with dashes; SimpleDateFormat.parse reads from the start, so
      // any trailing time text is ignored.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      // Fallback value: when parsing fails, the transaction gets the current time at which build
      // ran.
      Date date = new Date();
      try {
        date = format.parse(mCreateDate);
      } catch (ParseException e) {
          //何もしない
      }
      info.mCreateDate = date;
      info.mOperationDetail = mOperationDetail;
      return info;
    }
  }
}
