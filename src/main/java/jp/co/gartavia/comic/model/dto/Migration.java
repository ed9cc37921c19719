/*
 * Upgrades the Realm schema step by step from whatever version is stored on the device up to
 * SCHEMA_VERSION. Each step adds new fields to VolumeRealm or ComicRealm and then bumps
 * oldVersion, so the later if blocks run in turn.
 */
package jp.co.gartavia.comic.model.dto;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.util.Date;

public class Migration implements RealmMigration {

  /**
   * Must equal the version reached by the last step in migrate; a new step needs a new block and
   * this number raised.
   */
  public static final int SCHEMA_VERSION = 4;
  private static final String TAG = Migration.class.getName();

  @Override
  public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

    Log.d(TAG, "realm migration version:" + String.valueOf(oldVersion));

    RealmSchema schema = realm.getSchema();

    // Blocks are independent ifs, not else-ifs, so a stored version of 1 adds zipSize and
    // categoryName, then pageDirection, then isReadComicDay.
    if (oldVersion == 0) {

      schema.get("VolumeRealm").addField("earlyReleaseDate", Date.class);
      oldVersion++;
    }

    if (oldVersion == 1) {
      schema.get("VolumeRealm").addField("zipSize", long.class);
      schema.get("ComicRealm").addField("categoryName", String.class);
      oldVersion++;
    }

    if (oldVersion == 2) {
      schema.get("VolumeRealm").addField("pageDirection", int.class);
      oldVersion++;
    }

    // The final step needs no increment because no later block reads oldVersion.
    if (oldVersion == 3) {
      schema.get("VolumeRealm").addField("isReadComicDay", boolean.class);
    }

  }
}
