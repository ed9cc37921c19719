/*
 * Obtains a device location through the Google Play services fused provider and reports it to a
 * FusedLocationCallback. Once the inherited client connects, onConnect builds a LocationRequest
 * and checks location settings. Success starts updates; a resolvable problem opens a settings
 * dialog whose result comes back through the activity-result hooks; other failures disable the
 * helper. Updates feed onLocationChanged, which keeps the best fix and reports each improvement,
 * while a timer disables the helper if no fix arrives in time. disable and cancel both disconnect
 * and differ only in the callback sent.
 */
package jp.quatevan.compass.smartphone.sdk.android.toolbox;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import jp.quatevan.compass.smartphone.sdk.android.toolbox.callbacks.GoogleApiCallbackMethod;
import jp.quatevan.compass.smartphone.sdk.android.toolbox.callbacks.HelperCallbacks;

/**
 * FusedLocationProviderのヘルパークラス
 */
public class FusedLocationHelper extends GoogleApiClientHelper<HelperCallbacks.FusedLocationCallback>
        implements LocationListener {

    /**
     * Time in milliseconds that kickLocationUpdate waits for a first fix. With 3000, the helper
     * disables itself 3 seconds after updates start if fixLocation is still null.
     */
    public static final long DEFAULT_TIMEOUT = 3000L;

    /**
     * Request code for the location settings resolution dialog. The activity-result hooks act on
     * it only when the parent class has not already handled the result.
     */
    public static final int REQUEST_SETTINGS_LOCATION = 2147483646;

    /**
     * setAlwaysShowに渡すフラグ
     */
    private boolean isAlwaysShow;

    private LocationRequest locationRequest;
    /**
     * Best location seen so far. It is never reset, so once it is set the timeout check no longer
     * disables the helper.
     */
    private Location fixLocation;
    private ResultCallback<LocationSettingsResult> locationSettingsResultCallback;

    private int priority;
    private long interval;
    private long fastestInterval;

    /**
     * コンストラクタ
     *
     * @param context         コンテキスト
     * @param callback        コールバック
     * @param priority        使いたい位置情報の精度
     * @param interval        更新間隔
     * @param fastestInterval 最短更新間隔
     * @param isAlwaysShow    setAlwaysShowに渡すフラグ
     */
    public FusedLocationHelper(Context context, HelperCallbacks.FusedLocationCallback callback,
                               int priority, long interval, long fastestInterval, boolean isAlwaysShow) {
        super(context, callback);

        // The settings result callback is built here once and reused for every settings check that
        // onConnect starts.
        initialize(priority, interval, fastestInterval, isAlwaysShow);
    }

    @Override
    protected Api<? extends Api.ApiOptions.NotRequiredOptions> getApi() {
        return LocationServices.API;
    }

    @Override
    public void onLocationChanged(Location location) {
        // LocationUtil.isBetterLocation decides whether a new location replaces the current fix.
        // Only a replacement triggers the fix callback, which then reads fixLocation.
        if (LocationUtil.isBetterLocation(location, fixLocation)) {
            fixLocation = location;
            callback(GoogleApiCallbackMethod.API_FUSED_LOCATION_FIX_LOCATION);
        }
    }

    /**
     * 初期化
     *
     * @param priority        精度
     * @param interval        更新間隔
     * @param fastestInterval 最短更新間隔
     * @param isAlwaysShow    setAlwaysShowに渡すフラグ
     */
    protected void initialize(int priority, long interval, long fastestInterval, boolean isAlwaysShow) {
        this.priority = priority;
        this.interval = interval;
        this.fastestInterval = fastestInterval;
        this.isAlwaysShow = isAlwaysShow;

        /**
         * 位置情報設定ダイアログを表示するかの結果を受け取る。
         */
        locationSettingsResultCallback = new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {

                final Status status = result.getStatus();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        kickLocationUpdate();
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // The helper disables itself when there is no resolution or when
                            // callStartResolutionForResult returns false. Otherwise it stays
                            // connected and waits for onActivityResultOk or
                            // onActivityResultCanceled. If sending the intent throws, the
                            // exception is caught and no callback is sent.
                            boolean isError = true;

                            if (status.hasResolution()) {
                                //ダイアログを表示して、トップ画面に戻る。その結果をonActivityResultで受け取る。
                                isError = !callStartResolutionForResult(status, REQUEST_SETTINGS_LOCATION);
                            }

                            //エラー処理
                            if (isError) {
                                disable();
                            }
                        } catch (IntentSender.SendIntentException e) {
                            //何もしない
                        }
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        //位置情報設定を変更できない
                        Log.w("FusedLocationHelper", "User selects \"Never\" in location settings.");
                        disable();
                        break;
                    default:
                        Log.d("FusedLocationHelper", String.valueOf(status));
                        break;
                }
            }
        };
    }

    @Override
    protected void onConnect(GoogleApiClient client) {
        // The LocationRequest is built lazily on the first connection and kept for later
        // reconnects, so priority and intervals stay fixed after that.
        if (locationRequest == null) {
            createLocationRequest();
        }

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(isAlwaysShow);

        PendingResult<LocationSettingsResult> locationSettingsResult =
                LocationServices.SettingsApi.checkLocationSettings(client, builder.build());
        locationSettingsResult.setResultCallback(locationSettingsResultCallback);
    }

    @Override
    protected void onDisconnect(GoogleApiClient client) {
        // Updates are removed before the parent disconnects, while the client is still connected.
        stopLocationUpdates(client);

        super.onDisconnect(client);
    }

    @Override
    protected boolean onActivityResultOk(int requestCode, Intent data) {
        boolean isCall = super.onActivityResultOk(requestCode, data);

        // The parent sees the result first. Only a result it did not handle, with code
        // REQUEST_SETTINGS_LOCATION, retries the location start, and true tells the caller the
        // result was handled.
        if (!isCall && requestCode == REQUEST_SETTINGS_LOCATION) {
            //OKが返ってきたら、位置情報の取得を再トライさせる
            kickLocationUpdate();
            isCall = true;
        }

        return isCall;
    }

    @Override
    protected boolean onActivityResultCanceled(int requestCode, Intent data) {
        boolean isCall = super.onActivityResultCanceled(requestCode, data);

        if (!isCall && requestCode == REQUEST_SETTINGS_LOCATION) {
            // Declining the settings dialog disconnects and reports cancel rather than disable.
            cancel();
            isCall = true;
        }

        return isCall;
    }

    @Override
    protected void onCallbackDefault(HelperCallbacks.FusedLocationCallback callback, GoogleApiCallbackMethod callbackMethodEnum, Object... params) {
        // Only the fix and disable methods are dispatched here. The fix callback receives the
        // stored fixLocation, not the params.
        switch (callbackMethodEnum) {
            case API_FUSED_LOCATION_FIX_LOCATION:
                callback.onFixLocation(fixLocation);
                break;
            case API_FUSED_LOCATION_DISABLE:
                callback.onDisabled();
                break;
        }
    }

    /**
     * LocationRequest の作成
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setPriority(priority);
        locationRequest.setInterval(interval);
        locationRequest.setFastestInterval(fastestInterval);
    }

    /**
     * 位置情報受信するための準備
     *
     * @param client 接続済みのGoogleApiClient
     */
    protected void startLocationUpdates(GoogleApiClient client) {
        // Any earlier registration of this listener is removed first, so each start begins from a
        // single registration.
        stopLocationUpdates(client);

        LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, this);
    }

    /**
     * 位置情報受信元の停止
     *
     * @param client 接続済みのGoogleApiClient
     */
    protected void stopLocationUpdates(GoogleApiClient client) {
        LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
    }

    /**
     * 位置情報更新を開始する。<br/>
     * GoogleApiClientの接続が確認されていること。
     */
    private void kickLocationUpdate() {
        final GoogleApiClient client = getConnectedClient();

        if (client != null) {
            startLocationUpdates(client);
            // API_GOOGLE_CONNECT is sent only after updates are requested, not when the client
            // connects.
            callback(GoogleApiCallbackMethod.API_GOOGLE_CONNECT);

            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //位置情報が受信できていない場合に処理する。
                    if (fixLocation == null) {
                        Log.w("FusedLocationHelper", "FusedLocationProvider is timeout.");

                        // The client is fetched again because it may have disconnected during the
                        // wait; disable runs either way.
                        final GoogleApiClient client = getConnectedClient();

                        if (client != null) {
                            stopLocationUpdates(client);
                        }

                        disable();
                    }
                }
            }, DEFAULT_TIMEOUT);
        } else {
            // Without a connected client, the start is abandoned as a cancel rather than a
            // disable.
            cancel();
        }
    }

    /**
     * 位置情報の取得不可時に使用する
     */
    private void disable() {
        disconnect(false);

        callback(GoogleApiCallbackMethod.API_FUSED_LOCATION_DISABLE);
    }

    /**
     * GoogleApiClient の接続を中止する
     */
    private void cancel() {
        disconnect(false);
        callback(GoogleApiCallbackMethod.API_GOOGLE_CANCEL);
    }
}
