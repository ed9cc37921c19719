package jp.co.gartavia.comic.content;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.AppInfo;

/**
 * APIリクエストのURLを作成する。
 */
public final class ApiUrlBuilder {

    /** リクエストURLビルダー */
    public Uri.Builder builder;

    public ApiUrlBuilder(Uri.Builder builder) {
        this.builder = builder;
    }
    
    public ApiUrlBuilder() {
        this((byte) 0);
    }

    public ApiUrlBuilder(byte dummy) {
        this('\u0000');
    }

    private ApiUrlBuilder(char dummy) {
        builder = new Uri.Builder();
        builder.scheme("http").authority("3.test.api.sample.example");
    }

    /**
     * ルーティングパラメータの追加
     *
     * @param path ルーティング先のパス
     * @return
     */
    public ApiUrlBuilder setRoute(String path) {
        builder.appendQueryParameter("r", path);
        return this;
    }

    /**
     * パラメータの追加
     *
     * @param key
     * @param value
     * @return
     */
    public ApiUrlBuilder addParam(String key, Object value) {
        if (key == null || value == null) {
            return this;
        }

        builder.appendQueryParameter(key, value.toString());
        return this;
    }

    /**
     * アプリ情報を追加する。
     *
     * @param context
     * @return
     */
    public ApiUrlBuilder addAppInfo(Context context) {
        return addParam("osType", context.getString(R.string.portalOsType))
                .addParam("appVer", String.valueOf(AppInfo.getVersionCode(context)))
                .addParam("packageName", context.getPackageName());
    }

    /**
     * アプリ情報を教えてくれる
     * @param context
     * @return
     */
    public static Map<String, String> getAppInfoParams(Context context){
        Map<String, String> params = new HashMap<String, String>();
        params.put("osType", context.getString(R.string.portalOsType));
        params.put("appVer", String.valueOf(AppInfo.getVersionCode(context)));
        params.put("packageName", context.getPackageName());

        return params;
    }


}
