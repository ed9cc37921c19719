/*
 * A Volley string request that attaches device and app headers to every call and can carry form
 * parameters. The constructor builds the header map once, logs it, and sets a fixed timeout with
 * no retries. Volley then reads that map through getHeaders and the parameter map through
 * getParams when it sends. Parameters must therefore be added with addParam or addParams before
 * the request is queued. The two static builders produce the same header set and differ only in
 * the service-media-id value.
 */
package jp.co.gartavia.comic.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import jp.co.raltato.comic.util.AppInfo;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.UuidUtil;

public final class ApiRequest extends StringRequest {

    /**
     * One formatter is shared by both header builders. The static block fixes it to GMT, so the
     * timestamp does not depend on the device's time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Starts empty, so a request that never calls addParam carries no form fields. getParams hands
     * out this same map.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Built once in the constructor, so the timestamp and salt inside it are fixed when the
     * request object is created.
     */
    private Map<String, String> headers;

    static{
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public ApiRequest(Context context, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // Sets a 10,000 ms timeout and zero retries. The backoff multiplier of 1 has no effect
        // when there are no retries.
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        headers = buildHeaders(context);
        // Writes the URL and every header key and value to the log on each construction.
        Logger2.i("  sample request : " + url);
        for (String key : headers.keySet()) {
            Logger2.i("  " + key + " : " + headers.get(key));
        }

    }

    public ApiRequest(Context context, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Delegates with Method.GET, so requests made this way usually send no body.
        this(context, Method.GET, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the map built in the constructor, not a new one.
        return headers;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes this map into the body for methods that carry one.
        return params;
    }
    
    public void addParam(String key, String value){
    	// A repeated key replaces its earlier value.
    	params.put(key, value);
    }

    public void addParams(Map<String, String> params){
        // Copies the caller's entries into this request's own map, and the caller's map is not
        // kept. Where a key exists in both maps, the incoming value wins.
        for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
            this.params.put(stringStringEntry.getKey(), stringStringEntry.getValue());
        }
    }

    public static Map<String, String> buildHeaders(Context context) {

        // The current time is formatted as "yyyy-MM-dd HH:mm:ss" in GMT.
        String currentDate = dateFormat.format(new Date());
        String apiSecret = "API_SECRET_PLACEHOLDER";
        // The salt is a fresh random UUID in upper case, so two calls in the same second still get
        // different inputs.
        String salt = UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH);
        // The SHA-256 digest of date + secret + salt comes back as upper-case hex from sha256Hex
        // and is lowered here. If the algorithm is missing, sha256Hex returns null and this call
        // throws.
        String signature = sha256Hex(currentDate + apiSecret + salt).toLowerCase(Locale.ENGLISH);

        Map<String, String> headers = new HashMap<String, String>();
        // Sends the locale's string form, for example "ja_JP".
        headers.put("lang", Locale.getDefault().toString());
        headers.put("appid", context.getPackageName());
        headers.put("appver", String.valueOf(AppInfo.getVersionCode(context)));
        // Sends the Android API level as a decimal string.
        headers.put("osver", String.valueOf(Build.VERSION.SDK_INT));
        headers.put("devicetype", Build.MODEL);
        // The service-media-id value "2" is the only field that differs from
        // buildHeadersWithMediaId4.
        headers.put("service-media-id", "2");
        headers.put("uuid", UuidUtil.getUuid(context));
        return headers;
    }
    
    /**
     * The constructor always uses buildHeaders, so a map with service-media-id 4 exists only where
     * a caller invokes this method directly.
     */
    public static Map<String, String> buildHeadersWithMediaId4(Context context) {

        String currentDate = dateFormat.format(new Date());
        String apiSecret = "API_SECRET_PLACEHOLDER";
        String salt = UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH);
        String signature = sha256Hex(currentDate + apiSecret + salt).toLowerCase(Locale.ENGLISH);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("lang", Locale.getDefault().toString());
        headers.put("appid", context.getPackageName());
        headers.put("appver", String.valueOf(AppInfo.getVersionCode(context)));
        headers.put("osver", String.valueOf(Build.VERSION.SDK_INT));
        headers.put("devicetype", Build.MODEL);
        headers.put("service-media-id", "4");           //comic(service-media-id=4)
        headers.put("uuid", UuidUtil.getUuid(context));
        return headers;
    }

    /**
     * Returns the upper-case hex SHA-256 of the text's default-charset bytes. It returns null for
     * null input or when SHA-256 is unavailable.
     */
    private static String sha256Hex(String text) {
        if (text == null) {
            return null;
        }
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        messageDigest.reset();
        messageDigest.update(text.getBytes());
        byte[] eb = messageDigest.digest();
        if (eb == null) {
            return null;
        }
        StringBuilder sbResult = new StringBuilder();
        // Each byte becomes two hex digits, high nibble first, and the & 0xf mask removes sign
        // extension. For byte 0xA7 (-89), -89 >> 4 is -6, which masks to 0xA, and the low nibble
        // gives 7, so the output is "a7". The 32 digest bytes give 64 characters.
        for (byte b : eb) {
            sbResult.append(Integer.toHexString((b >> 4) & 0xf));
            sbResult.append(Integer.toHexString((b >> 0) & 0xf));
        }
        // The result holds only hex digits, so the Locale.JAPAN argument does not change the
        // upper-case output.
        return sbResult.toString().toUpperCase(Locale.JAPAN);
    }

}
