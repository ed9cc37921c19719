/*
 * Keeps the latest StorePurchaseInfos in memory in one shared instance, so different screens can
 * set and read the same store item list. Nothing is persisted; the value is lost when the process
 * ends.
 */
package jp.co.gartavia.comic.model.dto;

import android.content.Context;

import jp.co.raltato.comic.util.Logger2;

public class StorePurchaseDatabase {

  private static StorePurchaseDatabase sSingleton = null;

  /**
   * Creates the instance on the first call and returns that same instance on every later call.
   */
  public static StorePurchaseDatabase with(Context context) {
    if (sSingleton == null) {
      sSingleton = new StorePurchaseDatabase(context);
    }
    return sSingleton;
  }

  public StorePurchaseDatabase(Context context) {

  }

  public void SetStorePurchaseInfos(StorePurchaseInfos storePurchaseInfos) {
    Logger2.i("SetStorePurchaseInfos storePurchaseInfos:" + storePurchaseInfos);

    mStorePurchaseInfos = storePurchaseInfos;
  }

  public StorePurchaseInfos GetStorePurchaseInfos() {
    return mStorePurchaseInfos;
  }

  /**
   * Null until SetStorePurchaseInfos is called, so GetStorePurchaseInfos returns null before that.
   */
  private StorePurchaseInfos mStorePurchaseInfos = null;
}
