package jp.co.gartavia.comic.model.dto;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public final class RealmManager {
  private static RealmConfiguration defaultConfig;

  public static Realm getRealm(Context context) {
    if (defaultConfig == null) {
      defaultConfig = getConfig(context);
    }
    return Realm.a(defaultConfig);
  }

  private static RealmConfiguration getConfig(Context context) {
    Realm.a(context);
    RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
    builder.a = Migration.SCHEMA_VERSION;
    builder.b = new Migration();
    return builder.a();
  }
}
