/*
 * Handles the server's reply to a rental purchase on the volume list screen. It follows the same
 * steps as PurchaseResponseListener: it stores eight balances, redraws the point label and the
 * screen, and starts the download. It also records the rental on the selected volume with
 * rentalUpdateVolumeRealm and uses an inline error listener for the purchased-comic request. The
 * listener is raw-typed, so the body arrives as Object and is cast to String.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.model.client.StoreUserClient;
import jp.co.gartavia.comic.model.dto.VolumeInfo;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONObject;

/**
 * Handles the point-balance response. Any failure inside, from JSON parsing onwards, falls to the
 * catch block, which shows a failure toast.
 */
final class RentalPurchaseResponseListener implements Response.Listener {

    final jp.co.gartavia.comic.fragments.VolumeListFragment fragment;

    RentalPurchaseResponseListener(jp.co.gartavia.comic.fragments.VolumeListFragment volumelistfragment)
    {
        fragment = volumelistfragment;
    }

    @Override
    public final void onResponse(Object obj)
    {
        String response = (String)obj;
        try
        {
            StoreUser storeUser = StoreUser.load(fragment.getContext());
            JSONObject json = new JSONObject(response);
            // getDouble throws if any of the eight keys is missing or not numeric, so nothing is
            // stored unless all eight parse.
            float f = (float)json.getDouble("currentPoint");
            float f1 = (float)json.getDouble("purchasePoint");
            float f2 = (float)json.getDouble("expiringPoint");
            float f3 = (float)json.getDouble("expiringPurchasePoint");
            float f4 = (float)json.getDouble("webCurrentPoint");
            float f5 = (float)json.getDouble("webPurchasePoint");
            float f6 = (float)json.getDouble("webExpiringPoint");
            float f7 = (float)json.getDouble("webExpiringPurchasePoint");
            // Parsing runs before this check. A malformed response with no account id therefore
            // shows the failure toast, not the not-found one. An empty account id returns without
            // saving points.
            if (storeUser.accountId.equals(""))
            {
                // The response can arrive after the fragment has lost its context, so the toast is
                // skipped then.
                if (fragment.getContext() != null && fragment.getContext().getResources() != null)
                {
                    Toast.makeText(fragment.getContext(), R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                }
                return;
            }
            Logger2.d((new StringBuilder()).append("setUserData expiringPoint:").append(f2).append(" expiringPurchasePoint:").append(f3).toString());
            // setAllPoints takes the balances in the order they were read, app balances first and
            // web balances second. save4 persists them before totalPoint is read below.
            storeUser.setAllPoints(f, f1, f2, f3, f4, f5, f6, f7);
            storeUser.save4();
            float totalPoint = storeUser.totalPoint;
            // The cast truncates: 12.5 becomes 12 with a remainder of 0.5, shown as "12.5"; 1234.0
            // is shown as "1234". A remainder of 0.01 or less is dropped, so 12.005 is shown as
            // "12". Only the decimal branch adds grouping separators, as in "1,234.5".
            int wholePoint = (int)totalPoint;
            // Show one decimal place only when the total has a fractional part
            if (totalPoint - wholePoint > 0.01F)
            {
                fragment.pointText.setText(String.format("%,.1f", new Object[] {
                    Float.valueOf(totalPoint)
                }));
            } else
            {
                fragment.pointText.setText(String.valueOf(wholePoint));
            }
            fragment.refreshScreen();
            // selectedVolume is read twice here, for the download id and for the rental record, so
            // it must stay set until this method returns. If it is null, the catch shows the
            // failure toast.
            fragment.startVolumeDownload(fragment.selectedVolume.mComicId);
            // The rental record is written after startVolumeDownload has been called, so a failure
            // here comes after the download call and still ends in the failure toast. The
            // purchased-list request that follows sends success to fragment.purchasedListener and
            // errors to the inline listener, which captures the fragment directly rather than
            // going through a parent.
            VolumeInfo.rentalUpdateVolumeRealm(fragment.getActivity(), fragment.selectedVolume);
            (new StoreUserClient()).getPurchasedComic2(fragment.getContext(), storeUser, fragment.purchasedListener, new Response.ErrorListener() {

                @Override
                public final void onErrorResponse(VolleyError volleyerror)
                {
                    // The error can arrive after the activity is gone. In that case it is only
                    // logged.
                    Activity activity = fragment.getActivity();
                    if (activity != null && !activity.isFinishing())
                    {
                        // errorListenerWithToast builds a listener that shows the network-error
                        // message, and the error is passed to it straight away.
                        ErrorListeners.errorListenerWithToast(activity, fragment.getString(R.string.general_network_error)).onErrorResponse(volleyerror);
                        return;
                    } else
                    {
                        Logger2.w("  activity is finished!!");
                        return;
                    }
                }
            });
            return;
        }
        catch (Throwable throwable)
        {
            // This also catches failures after save4, so the points stay stored even though the
            // failure toast appears.
            if (fragment.getContext() != null && fragment.getContext().getResources() != null)
            {
                Toast.makeText(fragment.getContext(), R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
            }
            return;
        }
    }
}
