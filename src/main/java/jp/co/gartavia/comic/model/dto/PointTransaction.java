/*
 * Turns a JSON point transaction into a typed object. Jackson fills the Builder from snake_case
 * keys, and build copies the values across, converting the operation_type string into the enum.
 */
package jp.co.gartavia.comic.model.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.util.Date;

import jp.co.raltato.comic.util.Logger2;

public class PointTransaction {
  public long mPointTransactionId;
  public float mPoint;
  public OperationType mOperationType;
  public String mOperationDetail;
  public Date mCreateDate;

  public static enum OperationType {

    ADD("add"),
    DELETE("delete");

    String mType;

    OperationType(String type) {
      mType = type;
    }

    /**
     * Linear search over the enum values; it logs each comparison and returns null when no value
     * matches, including when targetType is null, since equals(null) is false.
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

    @JsonProperty("point_transaction_id")
    public long mPointTransactionId;

    @JsonProperty("point")
    public float mPoint;

    @JsonProperty("operation_type")
    public String mOperationType;

    @JsonProperty("operation_detail")
    public String mOperationDetail;

    @JsonProperty("create_date")
    public Date mCreateDate;

    @JsonCreator
    public Builder() {
    }

    /**
     * Copies fields one to one; only the operation type is transformed, so an unrecognised
     * operation_type such as "refund" leaves mOperationType null.
     */
    public PointTransaction build() throws ParseException {
      PointTransaction info = new PointTransaction();
      info.mPointTransactionId = mPointTransactionId;
      info.mPoint = mPoint;
      info.mOperationType = OperationType.get(mOperationType);
      info.mOperationDetail = mOperationDetail;
      info.mCreateDate = mCreateDate;
      return info;
    }
  }
}
