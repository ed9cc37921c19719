/*
 * Asks the backend for a user's point status through a social-login route, and derives a
 * validation key from a user's id, a time and a password. Both status methods differ only in their
 * route. Each builds its URL with ApiUrlBuilder, adding app info and the dokuha_user_id parameter,
 * then queues an ApiRequest on the shared application queue. The methods return at once, and
 * results arrive later through the listener pair.
 */
package jp.co.gartavia.comic.model.client;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.raltato.comic.util.HashUtil;
import jp.co.raltato.comic.util.Logger2;

/**
 * ポイント状態Client
 */
public final class PointStatusClient {

	/**
	 * ポイント状態(Twitter)取得API
	 *
	 * @param context
	 * @param dokuhaUser
     * @param listener
     * @param errorListener
     */
	public static void getStatusTwitter2(Context context,
						 DokuhaUser dokuhaUser,
						 Response.Listener<String> listener,
						 Response.ErrorListener errorListener) {
		Logger2.d("+ getStatusTwitter(Context, DokuhaUser, Listener, ErrorListener)");

		ApiUrlBuilder urlBuilder = new ApiUrlBuilder();
		// The URL string is taken from the builder's underlying builder field only after every
		// parameter has been appended. dokuhaUser.id is converted to text, so id 42 is sent as the
		// value "42" of dokuha_user_id.
		String url = urlBuilder.setRoute("point/getStatusTwitter")
				.addAppInfo(context)
				.addParam("dokuha_user_id", String.valueOf(dokuhaUser.id))
				.builder
				.toString();

		ApiRequest request = new ApiRequest(context, Method.GET, url, listener, errorListener);
		Logger2.d("  url:" + url);
		// Queueing only schedules the GET. This method returns before any reply, and failures
		// reach the caller only through errorListener.
		ComicApplication.getRequestQueue().add(request);
	}

	/**
	 * ポイント状態(Facebook)取得API
	 *
	 * @param context
	 * @param dokuhaUser
	 * @param listener
	 * @param errorListener
	 */
	public static void getStatusFacebook2(Context context,
						 DokuhaUser dokuhaUser,
						 Response.Listener<String> listener,
						 Response.ErrorListener errorListener) {
		Logger2.d("+ getStatusFacebook(Context, DokuhaUser, Listener, ErrorListener)");

		ApiUrlBuilder urlBuilder = new ApiUrlBuilder();
		// Built exactly like the Twitter variant. Only the route string differs, so any change to
		// parameters should be made in both methods.
		String url = urlBuilder.setRoute("point/getStatusFacebook")
				.addAppInfo(context)
				.addParam("dokuha_user_id", String.valueOf(dokuhaUser.id))
				.builder
				.toString();

		ApiRequest request = new ApiRequest(context, Method.GET, url, listener, errorListener);
		Logger2.d("  url:" + url);
		ComicApplication.getRequestQueue().add(request);
	}

	/**
	 * ユーザーID・時刻・パスワードを連結した文字列のハッシュを返す
	 */
	public static String createValidateKey(DokuhaUser dokuhaUser, long time) {
		// The fields are joined with dots in a fixed order: id, time, password, then a fixed
		// suffix. For example, id 7, time 1500 and password "pw" give "7.1500.pw." followed by the
		// suffix, and that string is hashed. Changing the order or the separator changes every key
		// produced.
		String src = dokuhaUser.id + "." + time + "." + dokuhaUser.password + ".SALT_PLACEHOLDER";
		return HashUtil.sha256Hex(src);
	}
}
