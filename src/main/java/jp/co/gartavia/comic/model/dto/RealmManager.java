/*
 * Gives access to the app's Realm database through one lazily built configuration that carries the
 * schema version and the Migration.
 */
package jp.co.gartavia.comic.model.dto;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public final class RealmManager {
  private static RealmConfiguration defaultConfig;

  public static Realm getRealm(Context context) {
    // The configuration is built only on the first call, which is also the only time Realm.init
    // runs; later calls reuse it and ignore the context they are given.
    if (defaultConfig == null) {
      defaultConfig = getConfig(context);
    }
    return Realm.getInstance(defaultConfig);
  }

  private static RealmConfiguration getConfig(Context context) {
    Realm.init(context);
    RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
    builder.schemaVersion(Migration.SCHEMA_VERSION);
    builder.migration(new Migration());
    return builder.build();
  }
}
