/*
 * Keeps the latest network-provider position as longitude and latitude strings, both empty until
 * the first fix. The constructor registers this object only when the network provider exists and
 * either fine or coarse location permission is granted. It fills the fields from the last known
 * location, then registers again with a 30-minute, 100-metre filter. Updates arrive through
 * onLocationChanged, and the other listener callbacks do nothing.
 */
package jp.co.privonia.gnadsdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 位置情報を取得するためのクラス.
 * コンストラクタでLocationManagerシステムサービスを設定し対応したproviderをチェック.
 * 
 * 現状はNETWORKのみを取得した値のみを使っている.
 */

public final class LocationTracker implements LocationListener {

	public String longitude = ""; // 経度
	public String latitude = "";  // 緯度

	/**
	 * コンストラクタ
	 */
	@SuppressLint("MissingPermission")
	public LocationTracker(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		String packageName = context.getApplicationContext().getPackageName();
		PackageManager pm = context.getPackageManager();
		
		if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null &&
			(pm.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, packageName) == PackageManager.PERMISSION_GRANTED ||
			pm.checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, packageName) == PackageManager.PERMISSION_GRANTED)) {
			
			// A second request for the same listener replaces this one, so the 0 ms, 0 m
			// registration is followed by the 1,800,000 ms, 100 m one below.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

			Location location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			if (location != null) {
				onLocationChanged(location);
			}

			// 緯度経度の再取得をリクエスト
			// 30分間隔で端末停止状態以外
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1800000, 100, this);
		} 
		
	}

	/**
	 * 位置情報が変化した際に呼び出されるメソッド
	 */
	@Override
	public void onLocationChanged(Location location) {

		// String.valueOf turns a double such as 139.7 into "139.7"; the fields are replaced when
		// either coordinate string differs from the stored one.
		String _longitude = String.valueOf(location.getLongitude());
		String _latitude = String.valueOf(location.getLatitude());

		// 緯度・経度が取得できた場合だけ
		if (_longitude != null && _latitude != null && _longitude.length() > 0
				&& _latitude.length() > 0) {

			// 前回値との差異があれば
			if (!_longitude.equals(longitude) || !_latitude.equals(latitude)) {

				// 緯度・経度をセットしなおし
				longitude = _longitude;
				latitude = _latitude;
			}
		}
	}

	/**
	 * プロバイダーのステータスが変化した場合に呼び出されるメソッド
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * 位置情報測位を行っているプロバイダーが有効になった場合に呼び出されるメソッド
	 */
	@Override
	public void onProviderEnabled(String provider) {
	}

	/**
	 * 位置情報測位を行っているプロバイダーが無効になった場合に呼び出されるメソッド
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}
}
