/*
 * Caches a response string per request string in an ActiveAndroid table, together with the time
 * the row was written. getCache looks up the row and returns its response while its age is within
 * the timeout. An expired row is deleted and null is returned. setCache keeps an existing row
 * whose response is unchanged; otherwise it replaces the row with a newly timestamped one.
 */
package jp.co.gartavia.comic.model.dto;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

import jp.co.raltato.comic.util.Logger2;

@Table(name = "HttpCache")
public class HttpCache extends Model {
    private static final String TAG = "HttpClientDatabase";

	@Column(name = "accessDate")
	public Date mAccessDate;
	
	/**
	 * Indexed because every lookup filters on this column. The column does not enforce uniqueness;
	 * setCache's delete-then-insert keeps one row per request, and selectCache takes the first
	 * match.
	 */
	@Column(name = "request", index = true)
	public String mRequest = "";
	
	@Column(name = "response")
	public String mResponse = "";
	
	/**
     * 指定したキャッシュ情報を取得し、返します。
     * @param request リクエスト
     * @return HttpCache または null
     */
    private static HttpCache selectCache(String request) {
        return new Select().from(HttpCache.class)
                           .where("request = ?", request)
                           .executeSingle();
    }

    /**
     * キーから結果を検出し、返します。
     * デフォルト 300秒 を期限とします。
     * 期限切れの場合、nullを返却します。
     * @param request リクエスト
     * @return response(JSON)　　取得失敗時は、nullを返します。 
     */
    public static String getCache(String request) {
    	// 1000 × 60 × 5 = 300000 ms, which is five minutes.
    	return getCache(request, 1000L * 60 * 5);
    }

    /**
	 * キーから結果を検出し、返します。
	 * @param request リクエスト
	 * @param timeout 有効期間(ミリ秒)
	 * @return response(JSON)　　取得失敗時は、nullを返します。 
	 */
    public static String getCache(String request, long timeout) {
    	Logger2.v("+ getCache(String request, "+timeout+")");
		HttpCache cache = selectCache(request);
		if (cache == null) {
			return null;
		}
		
		/*
		 * タイムアウトである
		 */
		long diff = new Date().getTime() - cache.mAccessDate.getTime();
		// Strictly greater than the timeout counts as expired. For example, a row written 300001
		// ms ago is deleted and gives null, while one written exactly 300000 ms ago is still
		// returned.
		if (diff > timeout) {
			cache.delete();
			return null;
		}
		
		Logger2.v("  return "+cache.mResponse);
		return cache.mResponse;
    }
    
    /**
     * 結果を保存します。
     * @param request リクエスト
     * @param response レスポンス
     */
    public static void setCache(String request, String response) {
    	Logger2.v("+ setCache(String request, String response)");
    	HttpCache cache = selectCache(request);
		if (cache != null) {
			// An identical response returns early without updating mAccessDate. The cached entry's
			// age therefore keeps counting from its first save, so repeated identical responses do
			// not extend its lifetime.
			if (cache.mResponse.equals(response)) {
				Logger2.v("  same record");
				return;
			}
			Logger2.v("  different record");
			cache.delete();
		}

		// レコードが存在しない場合
		HttpCache cache2 = new HttpCache();
		// A new row always gets the current time, which restarts the timeout window for this
		// request.
		cache2.mAccessDate = new Date();
		cache2.mRequest = request;
		cache2.mResponse = response;
		cache2.save();
    }

    /**
     * すべてのキャッシュを破棄します。
     */
    public static void deleteAllCache() {
        // Loads every row and deletes each one individually, so the work grows with the number of
        // cached entries.
        List<HttpCache> list = new Select().from(HttpCache.class).execute();
        for (HttpCache cache:list) {
            cache.delete();
        }
    }
}
