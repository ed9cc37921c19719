/*
 * Common base for the comic fragments. It gives them a header inflater that also casts the hosting
 * application to BillingMarker and BillingHost and keeps both references, plus a static helper
 * that only logs header visibility. Its lifecycle overrides just pass through to Fragment, and its
 * click handler does nothing.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.app.BillingMarker;
import jp.co.raltato.comic.util.Logger2;

public class ComicBaseFragment extends Fragment
  implements View.OnClickListener
{
  private BillingHost appCache;
  private BillingMarker appSettings;

  public void onResume()
  {
    super.onResume();
  }

  public void onPause()
  {
    super.onPause();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onClick(View view)
  {
  }

  protected final ViewGroup inflateHeader(LayoutInflater inflater, int layoutId)
  {
    // The header is inflated without a parent.
    ViewGroup header = (ViewGroup)inflater.inflate(layoutId, null);
    Activity activity = getActivity();
    // The application must implement both interfaces, or these casts throw ClassCastException; the
    // fragment must also be attached, because getActivity is dereferenced.
    this.appSettings = ((BillingMarker)activity.getApplication());
    this.appCache = ((BillingHost)activity.getApplication());
    return header;
  }

  /**
   * Static and free of side effects on views; it only logs the value it is given.
   */
  protected static void logHeaderVisibility(int visibility)
  {
    Logger2.d("+ setHeaderVisibility(" + visibility + ")");
  }
}
