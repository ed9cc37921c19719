/*
 * Manages the lifecycle of one Google Play services client for a subclass that supplies the API
 * and optional scopes, and turns client events into connect, cancel and disconnect calls on the
 * typed callback. connect() builds the client on first use or after a disconnect, and onConnected
 * forwards to onConnect only while the helper is active. A failed connection goes to a resolution
 * activity or an error dialog under REQUEST_RESOLVE_ERROR. The owning activity must pass its
 * results to onActivityResult, so that success reconnects and cancellation ends in a cancel
 * callback.
 */
package jp.quatevan.compass.smartphone.sdk.android.toolbox;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import jp.quatevan.compass.smartphone.sdk.android.toolbox.callbacks.CallbackMethodEnum;
import jp.quatevan.compass.smartphone.sdk.android.toolbox.callbacks.GoogleApiCallbackMethod;
import jp.quatevan.compass.smartphone.sdk.android.toolbox.callbacks.HelperCallbacks;

public abstract class GoogleApiClientHelper<T extends HelperCallbacks.GoogleApiClientCallback> extends DefaultHelper<T>
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code shared by the resolution intent and the error dialog, so onActivityResultOk and
     * onActivityResultCanceled can tell which results belong to this helper.
     */
    public static final int REQUEST_RESOLVE_ERROR = Integer.MAX_VALUE;
    private static final String TAG = "GoogleApiClientHelper";

    private GoogleApiClient googleApiClient;
    /**
     * Stored failure; while it is non-null, connect() retries resolution instead of calling
     * connect on the client, and reconnect() clears it.
     */
    private ConnectionResult connectionResult;
    /**
     * True before the first connect(), after disconnect() and after a suspension; while it is
     * true, onConnected ignores late events and the next connect() builds a fresh client.
     */
    private boolean isDisconnect;

    public GoogleApiClientHelper(Context context, T callback) {
        super(context, callback);
        isDisconnect = true;
    }

    /**
     * Drops the event if the helper was disconnected in the meantime or the client is not
     * connected, so a stale callback never reaches onConnect.
     */
    @Override
    public final void onConnected(Bundle connectionHint) {
        if (isDisconnect) {
            return;
        }

        if (!googleApiClient.isConnected()) {
            return;
        }

        onConnect(googleApiClient);
    }

    /**
     * A suspension ends the session: the helper goes inactive and reports a cancel, so the next
     * connect() starts with a new client.
     */
    @Override
    public final void onConnectionSuspended(int i) {
        Log.e(TAG, "GoogleApiClient is suspended connection.(cause = " + String.valueOf(i) + ")");
        isDisconnect = true;
        callback(GoogleApiCallbackMethod.API_GOOGLE_CANCEL);
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        Log.w(TAG, "GoogleApiClient is failed connection.(result = " + result + ")");
        reconnect(result);
    }

    /**
     * Reports whether a session was requested and not yet ended, not whether the client is
     * connected right now; getConnectedClient checks both.
     */
    public boolean isConnected() {
        return !isDisconnect;
    }

    public final void connect() {
        if (isDisconnect) {
            googleApiClient = newInstance();
            isDisconnect = false;
        }

        // A connect() call on an already connected client delivers the connect callback again at
        // once; otherwise it does a plain connect, or resolves a stored failure.
        if (googleApiClient.isConnected()) {
            onConnected(null);

        } else if (connectionResult == null) {
            googleApiClient.connect();

        } else {
            reconnect(connectionResult);
        }
    }

    public final void disconnect() {
        disconnect(true);
    }

    /**
     * If the session is active and the client connected, shutdown goes to onDisconnect and the
     * method returns, so the default path reports the disconnect even when callback is false.
     * Otherwise any client is disconnected and the event is reported only when callback is true.
     */
    protected final void disconnect(boolean callback) {
        if (!isDisconnect) {
            isDisconnect = true;

            if (googleApiClient.isConnected()) {
                onDisconnect(googleApiClient);
                return;
            }
        }

        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }

        if (callback) {
            callback(GoogleApiCallbackMethod.API_GOOGLE_DISCONNECT);
        }
    }

    /**
     * The owning activity must call this with its own results; result codes other than RESULT_OK
     * and RESULT_CANCELED are ignored.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                onActivityResultOk(requestCode, data);
                break;

            case Activity.RESULT_CANCELED:
                onActivityResultCanceled(requestCode, data);
                break;
        }
    }

    /**
     * Returns true when the request code was handled here, so an override can call super and
     * handle its own codes when it gets false.
     */
    protected boolean onActivityResultOk(int requestCode, Intent data) {
        switch (requestCode) {
            case REQUEST_RESOLVE_ERROR:
                // errorを解決してくれた場合には再度接続実行
                reconnect();
                return true;

            default:
                return false;
        }
    }

    protected boolean onActivityResultCanceled(int requestCode, Intent data) {
        switch (requestCode) {
            case REQUEST_RESOLVE_ERROR:
                // errorの解決にユーザーが応じない場合には該当Api処理は中断とする
                callback(GoogleApiCallbackMethod.API_GOOGLE_CANCEL);
                return true;

            default:
                return false;
        }
    }

    protected void onConnect(GoogleApiClient googleApiClient) {
        callback(GoogleApiCallbackMethod.API_GOOGLE_CONNECT);
    }

    /**
     * Hook for an orderly shutdown; an override that skips super must disconnect the client and
     * report the event itself.
     */
    protected void onDisconnect(GoogleApiClient googleApiClient) {
        googleApiClient.disconnect();
        callback(GoogleApiCallbackMethod.API_GOOGLE_DISCONNECT);
    }

    // region call support

    protected final boolean callStartResolutionForResult(ConnectionResult result, int requestCode)
            throws IntentSender.SendIntentException {
        // getActivity() gives null when the activity is missing, finishing or destroyed; then no
        // resolution UI starts, and false tells the caller that nothing was shown.
        Activity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "ConnectionResult.startResolutionForResult can not call.");
            return false;
        }

        // エラーの解決をしてもらう
        result.startResolutionForResult(activity, requestCode);
        return true;
    }

    protected final boolean callStartResolutionForResult(Status status, int requestCode)
            throws IntentSender.SendIntentException {
        Activity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "Status.startResolutionForResult can not call.");
            return false;
        }

        // エラーの解決をしてもらう
        status.startResolutionForResult(activity, requestCode);
        return true;
    }

    protected final boolean callShowErrorDialogFragment(final ConnectionResult result, final int requestCode) {
        Activity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "GoogleApiAvailability.showErrorDialogFragment can not call.");
            return false;
        }

        // Canceling the dialog is fed back as RESULT_CANCELED with the same request code, so it
        // takes the same path as a refused resolution and ends in a cancel callback.
        GoogleApiAvailability.getInstance().showErrorDialogFragment(activity, result.getErrorCode(),
                requestCode, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // 中断のエラーを擬似的に持たせて対応してもらう
                        onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                    }
                });
        return true;
    }

    // endregion

    @Override
    protected final void onCallback(T callback, CallbackMethodEnum method, Object... arguments) {
        // The cast requires every method routed here to be a GoogleApiCallbackMethod; values other
        // than these three go to onCallbackDefault.
        switch ((GoogleApiCallbackMethod) method) {
            case API_GOOGLE_CONNECT:
                callback.onConnected(googleApiClient);
                break;
            case API_GOOGLE_CANCEL:
                callback.onCanceled();
                break;
            case API_GOOGLE_DISCONNECT:
                callback.onDisconnected();
                break;

            default:
                onCallbackDefault(callback, (GoogleApiCallbackMethod) method, arguments);
                break;
        }
    }

    protected void onCallbackDefault(T callback, GoogleApiCallbackMethod method, Object... arguments) {
        // Nothing process.
    }

    /**
     * Returns the client only while the helper is active and the client is actually connected, so
     * it returns null after a suspension.
     */
    protected GoogleApiClient getConnectedClient() {
        return (!isDisconnect && googleApiClient.isConnected()) ? googleApiClient : null;
    }

    private GoogleApiClient newInstance() {
        isDisconnect = false;
        // The helper registers itself for both kinds of connection callback, which is how the
        // three overrides above get their events.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);

        Api<? extends Api.ApiOptions.NotRequiredOptions> api = getApi();
        if (api != null) {
            builder.addApi(api);
        }

        Scope[] scopeArray = getScopes();
        if (scopeArray != null) {
            for (Scope scope : scopeArray) {
                if (scope != null) {
                    builder.addScope(scope);
                }
            }
        }

        return builder.build();
    }

    /**
     * A failure with a resolution starts that resolution for the user; otherwise the platform
     * error dialog is shown. If the resolution intent cannot be sent, the client simply tries to
     * connect again.
     */
    private void reconnect(ConnectionResult result) {
        try {
            if (result.hasResolution()) {
                // エラーの解決をしてもらう
                callStartResolutionForResult(result, REQUEST_RESOLVE_ERROR);
            } else {
                // エラーの対応可能ダイアログを表示してもらう
                callShowErrorDialogFragment(result, REQUEST_RESOLVE_ERROR);
            }
        } catch (IntentSender.SendIntentException e) {
            // 復帰再接続を行う
            reconnect();
        }
    }

    /**
     * Requires a client already built by connect(); it clears any stored failure so that the next
     * connect() does not replay it.
     */
    private void reconnect() {
        connectionResult = null;
        googleApiClient.connect();
    }

    protected abstract Api<? extends Api.ApiOptions.NotRequiredOptions> getApi();

    protected Scope[] getScopes() {
        return null;
    }
}
