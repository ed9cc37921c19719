/*
 * Holds an ad's info together with a view created beforehand, as a list item that always reports
 * the rectangle ad type.
 */
package jp.co.gartavia.comic.model.dto;

import android.view.View;

import jp.co.raltato.comic.ad.AdInfo;

public class ListAd implements ListableItem {
  public AdInfo mAdInfo;
  public View mAdView;

  @Override
  public int getType() {
    return TYPE_RECTANGLE_AD;
  }

}
