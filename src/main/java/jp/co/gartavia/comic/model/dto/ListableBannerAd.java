/*
 * Wraps what a banner ad needs to build its view (adapter, activity, spot id and callback) as a
 * list item of the banner ad type. The view is not created when the item is built but only later,
 * when getAdView is called.
 */
package jp.co.gartavia.comic.model.dto;

import android.app.Activity;
import android.view.View;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.adapter.AdAdapter;

public class ListableBannerAd implements ListableItem {
  private AdAdapter mAdAdapter;
  private Activity mActivity;
  private String mSpotId;
  private AdCallback mListener;


  public ListableBannerAd(AdAdapter adAdapter, Activity activity, String spotId, AdCallback listener) {
    mAdAdapter = adAdapter;
    mActivity = activity;
    mSpotId = spotId;
    mListener = listener;

  }

  public View getAdView() {
    // Nothing is cached here: each call passes the stored activity, spot id and listener to the
    // adapter's createView again and returns its result.
    View view = mAdAdapter.createView(mActivity, mSpotId, mListener);
    return view;
  }

  @Override
  public int getType() {
    return TYPE_BANNER_AD;
  }
}
