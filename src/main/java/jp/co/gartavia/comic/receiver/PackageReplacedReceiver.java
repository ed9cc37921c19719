/*
 * Reacts to package broadcasts about this app alone. When the app has been replaced, it logs the
 * version code last stored in preferences (-1 if none was stored) and the running version code. It
 * then overwrites the stored value with the running version code.
 */
package jp.co.gartavia.comic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.AppInfo;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

public class PackageReplacedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.e("+ onReceive(Context, Intent)");

		String action = intent.getAction();

		// 自アプリのパッケージ以外は対象外
		String dataString = intent.getDataString();
		// The data string has the form "package:<name>", so broadcasts about any other package end
		// here before preferences are touched.
		if (!dataString.equals("package:" + context.getPackageName())) {
			return;
		}

		Preferences prefs = new Preferences(context);

		// 更新時
		if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {

			// アプリのバージョンコードが変わった(バージョンアップした)
			Logger2.e("  app updated!!");

			// 直前のバージョンコード
			int oldVersionCode = prefs.getInt(R.string.pref_key_version_code, -1);
			Logger2.e("  oldVersionCode:" + oldVersionCode);

			int currentVertion = AppInfo.getVersionCode(context);
			Logger2.e("  currentVertion:" + currentVertion);

			// 更新後のバージョンコードを保存
			prefs.putInt(R.string.pref_key_version_code, currentVertion);
		}
	}
}
