/*
 * Creates the Volley error listeners that the clients share. Each variant logs the status code and
 * UTF-8 body and shows the server's body as a toast on HTTP 403. After that a variant shows a
 * fixed message, notifies a Callback, releases a latch, or opens the maintenance screen on 499.
 * All of them read networkResponse without a null check. So an error with no response, such as a
 * timeout, throws inside the try and ends in the catch, skipping the status-specific handling.
 */
package jp.co.gartavia.comic.model.client;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.CountDownLatch;

import jp.co.gartavia.comic.activities.MaintenanceActivity;
import jp.co.raltato.comic.util.Logger2;

public final class ErrorListeners {

    /**
     * For any status other than 403 the fixed message is shown. On 403 the server body is shown
     * instead and message is ignored, and if there is no usable context nothing is shown at all.
     */
    public static Response.ErrorListener errorListenerWithToast(final Context context, final String message) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Logger2.i("+ onErrorResponse(VolleyError)");
                    Logger2.i("  statusCode:" + error.networkResponse.statusCode);
                    Logger2.i("  body:" + new String(error.networkResponse.data, "utf-8"));
                    if (error.networkResponse.statusCode == 403) {
                        if (context != null && context.getResources() != null) {
                            Toast.makeText(context, new String(error.networkResponse.data, "utf-8"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (!TextUtils.isEmpty(message) && context != null && context.getResources() != null) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    /** Like errorListenerWithToast, then releases the latch that waits for the request. */
    public static Response.ErrorListener errorListenerWithToast(final Context context, final String message, final CountDownLatch latch) {
        final Response.ErrorListener toast = errorListenerWithToast(context, message);
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toast.onErrorResponse(error);
                // Counted down after the toast handling returns, so a thread waiting on the latch
                // resumes whether or not a toast was shown.
                latch.countDown();
            }
        };
    }

    /**
     * Unlike the toast variant, this listener always tells the caller's callback: onError runs in
     * the finally block, even after the 403 return and even when there is no response.
     */
    public static Response.ErrorListener errorListenerWithCallback(final Context context, final Callback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Logger2.i("+ onErrorResponse(VolleyError)");
                    Logger2.i("  statusCode:" + error.networkResponse.statusCode);
                    Logger2.i("  body:" + new String(error.networkResponse.data, "utf-8"));
                    if (error.networkResponse.statusCode == 403
                            && context != null && context.getResources() != null) {
                        Toast.makeText(context, new String(error.networkResponse.data, "utf-8"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                } finally {
                    callback.onError(error);
                }
            }
        };
    }

    /**
     * 403ではトースト、499ではメンテナンス画面を表示するエラーリスナーを作成します
     */
    public static Response.ErrorListener maintenanceErrorListener(final Context context, final Callback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Logger2.i("+ ComicClient#onErrorResponse(VolleyError)");
                    Logger2.i("  statusCode:" + error.networkResponse.statusCode);
                    Logger2.i("  body:" + new String(error.networkResponse.data, "utf-8"));
                    if (error.networkResponse.statusCode == 403
                            && context != null && context.getResources() != null) {
                        Toast.makeText(context, new String(error.networkResponse.data, "utf-8"), Toast.LENGTH_SHORT).show();
                    } else if (error.networkResponse.statusCode == 499) {
                        String body = new String(error.networkResponse.data, "utf-8");
                        MaintenanceActivity.start(context, body);
                    }
                } catch (Exception e) {
                } finally {
                    // onError runs in every case, even after the maintenance screen has been
                    // started, so callers see the failure as well.
                    callback.onError(error);
                }
            }
        };
    }

}
