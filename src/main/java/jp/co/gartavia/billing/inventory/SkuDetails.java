package jp.co.gartavia.billing.inventory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品に関するデータ。
 * JSON 形式:
 * { 	"productId":"com.example.app:item1",
 *      "type":"inapp",
 *      "price":"￥150",
 *      "title":"単一アイテム",
 *      "description':"熊の着ぐるみ" 
 * }
 */
public final class SkuDetails {
	String itemType;
	String json;
	public String productId; 			// 商品ID
    String type;
    public String price; 				// 価格
	public long priceAmountMicros;
	long priceCurrencyCode;
    public String title; 				// 商品名
    public String description; 			// 商品の説明
    
    /**
     * コンストラクタ。
     * @param itemType アイテムの種類
     * @param jsonSkuDetails アイテムの詳細情報( JSON データ )
     * @throws JSONException JSON の解析に失敗した場合
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        // Only malformed JSON throws here. A missing key gives "" from optString and 0 from
        // optLong, so the fields below are never null.
        JSONObject o = new JSONObject(this.json);
        this.productId = o.optString("productId");
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.priceAmountMicros = o.optLong("price_amount_micros");
        this.priceCurrencyCode = o.optLong("price_currency_code");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    /**
     * オブジェクトを文字列に変換する。
     * @return 生成された文字列
     */
    @Override
    public final String toString() {
        // Prints the raw JSON passed to the constructor, not the parsed fields.
        return "SkuDetails:" + json;
    }
}
