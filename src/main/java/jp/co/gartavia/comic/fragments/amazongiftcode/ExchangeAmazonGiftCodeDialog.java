/*
 * Shows a dialog listing gift code denominations that the user can buy with saved points. Opening
 * it sends a GET request for stock counts and shows only a spinner until the callback fills the
 * list. Each row's button is enabled only when the stored points cover the cost and stock remains.
 * Confirming a row posts an exchange request signed with a time-based key; on success the new
 * point total is saved, passed to the target fragment through onActivityResult, and the dialog
 * closes. The view fields set in onCreateView and the giftCodes list are shared by the callbacks
 * and by setContentState, which switches the visible views.
 */
package jp.co.gartavia.comic.fragments.amazongiftcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Date;
import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.gartavia.comic.model.client.AmazonGiftCodeCallbacks;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.model.client.PointStatusClient;
import jp.co.gartavia.comic.model.dto.AmazonGiftCodeCount;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.NumberFormatter;

import org.json.JSONObject;

public final class ExchangeAmazonGiftCodeDialog extends DialogFragment implements View.OnClickListener {
  /**
   * Every id here must exist in the inflated layout, since onCreateView looks each one up and
   * attaches this fragment as its click listener without a null check; onClick only handles
   * btn_close, so a new id also needs a case there.
   */
  public static int[] closeButtonIds = {
    R.id.btn_close
  };

  /**
   * Request code 2 is what the target fragment's onActivityResult later receives with the updated
   * point total. If show throws IllegalStateException, as a fragment commit does once state has
   * been saved, the exception is only logged and no dialog appears.
   */
  public static void showDialog(Fragment targetFragment) {
    try {
      ExchangeAmazonGiftCodeDialog dialog = new ExchangeAmazonGiftCodeDialog();
      // 購入した結果を受け取るために設定
      dialog.setTargetFragment(targetFragment, 2);
      dialog.show(targetFragment.getActivity().getSupportFragmentManager(), "exchangeAmazonGiftCode");
    } catch (IllegalStateException e) {
      Logger2.i(e.toString());
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // With no title bar and outside touches ignored, the dialog closes only through the close
    // button, the back key, or the dismiss calls in the callbacks.
    Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  ViewGroup dialogContainer;
  ListView giftCodeList;
  ProgressBar progressBar;
  private TextView ownedPointsText;
  List <AmazonGiftCodeCount> giftCodes;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with a null parent, so the layout's root parameters are not applied; the views are
    // kept in fields because the network callbacks and setContentState change them later.
    View view = inflater.inflate(R.layout.fragment_exchange_amazon_gift_code, null);
    dialogContainer = (ViewGroup) view.findViewById(R.id.dialog);
    giftCodeList = (ListView) view.findViewById(android.R.id.list);
    progressBar = (ProgressBar) view.findViewById(R.id.progress);
    ownedPointsText = (TextView) view.findViewById(R.id.text_owned);
    for (int id : closeButtonIds) {
      view.findViewById(id).setOnClickListener(this);
    }
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ownedPointsText.setText(NumberFormatter.format(DokuhaUser.getPoint(getActivity())));
    AmazonGiftCodeCallbacks callbacks = new AmazonGiftCodeCallbacks();
    FragmentActivity activity = getActivity();
    // Both callback methods first check that the host activity still exists and is not finishing,
    // because the request can complete after the dialog is gone.
    final AmazonGiftCodeCallbacks.ResultCallback2 callback =
        new AmazonGiftCodeCallbacks.ResultCallback2() {
          @Override
          public void onSuccess(List<AmazonGiftCodeCount> result) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
              Logger2.w("  activity is finished!!");
              return;
            }
            giftCodes = result;
            // An empty list shows an out-of-stock toast and dismisses, but execution continues:
            // the adapter is still set, and setContentState(0) turns into state 2 because
            // giftCodes is empty.
            if (giftCodes.isEmpty()) {
              if (activity != null && activity.getResources() != null) {
                Toast.makeText(activity, R.string.exchange_amazon_gift_code_c_out_of_stock, Toast.LENGTH_SHORT).show();
              }
              dismiss();
            }
            final AmazonGiftCodeCountAdapter adapter = new AmazonGiftCodeCountAdapter(
                activity, ExchangeAmazonGiftCodeDialog.this.giftCodes);
            giftCodeList.setAdapter(adapter);
            setContentState(0, true);
          }

          @Override
          public void onError(Throwable e) {
            Logger2.logError(e);
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
              Logger2.w("  activity is finished!!");
              return;
            }
            if (activity != null && activity.getResources() != null) {
              Toast.makeText(activity, R.string.general_network_error, Toast.LENGTH_SHORT).show();
            }
            dismiss();
          }
        };

    // Stock is requested per denomination for this user, with the app info parameters appended to
    // the query.
    String url = new ApiUrlBuilder((byte) 0).setRoute("amazon/getGiftCodeCount")
        .addParam("dokuha_user_id", Long.toString(DokuhaUser.getUserId(activity)))
        .addAppInfo(activity).builder.toString();
    Logger2.i("  url:" + url);
    Response.Listener<String> successListener =
        callbacks.getGiftCodeCountSuccessListener(callback);
    Response.ErrorListener errorListener =
        callbacks.getGiftCodeCountErrorListener(callback);
    ApiRequest editRequest = new ApiRequest(
        activity, Request.Method.GET, url, successListener, errorListener);
    ComicApplication.getRequestQueue().add(editRequest);
    // State 1 hides the whole container and shows only the spinner until one of the callbacks
    // switches it back or dismisses.
    setContentState(1, false);

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_close:
        dismiss();
        break;
    }
  }

  // 0: list shown, 1: loading, 2: empty, 3: list shown with loading indicator
  private void setContentState(int state, boolean fadeIn) {
    // State 0 falls back to 2 when there is nothing to list; for example, a response with zero
    // rows shows the container with both the list and the spinner hidden.
    if (state == 0) {
      if (giftCodes == null || giftCodes.isEmpty()) {
        state = 2;
      }
    }
    switch (state) {
      case 0:
        // The fade-in is set only for state 0; the other states change visibility at once.
        if (fadeIn) {
          Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_medium);
          dialogContainer.setAnimation(animation);
        }
        dialogContainer.setVisibility(View.VISIBLE);
        giftCodeList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        break;
      case 1:
        dialogContainer.setVisibility(View.GONE);
        giftCodeList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        break;
      case 2:
        dialogContainer.setVisibility(View.VISIBLE);
        giftCodeList.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        break;
      case 3:
        dialogContainer.setVisibility(View.VISIBLE);
        giftCodeList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        break;
      default:
        break;
    }
  }

  /**
   * As an inner class, its getActivity, getString and getResources calls resolve to the enclosing
   * fragment, not to the adapter.
   */
  final class AmazonGiftCodeCountAdapter extends ArrayAdapter<AmazonGiftCodeCount> {
    public AmazonGiftCodeCountAdapter(Context context, List<AmazonGiftCodeCount> list) {
      // Resource id 0 is passed because getView inflates its own row layout and never uses the
      // adapter's default view creation.
      super(context, 0, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // Recycled rows keep their old listener and styling, so both branches below must reset the
      // background, text color and click listener on every call.
      if (null == convertView) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        convertView = inflater.inflate(R.layout.row_exchange_amazon_gift_code, null);
      }
      final AmazonGiftCodeCount giftCode = getItem(position);
      Logger2.d(giftCode.toString());
      TextView titleText = (TextView) convertView.findViewById(R.id.text_title);
      Button purchaseButton = (Button) convertView.findViewById(R.id.btn_purchase);
      // For mPrice 500 the title reads 500円分; the string passes through Html.fromHtml, so any
      // markup in it is rendered.
      String amount = giftCode.mPrice + "円分";
      titleText.setText(Html.fromHtml(amount));
      CharSequence purchaseText = NumberFormatter.format(giftCode.mPoint)
          + getString(R.string.point_unit);
      purchaseButton.setText(purchaseText);
      final double point = DokuhaUser.load(getActivity()).point;
      // A row is enabled only when stored points reach the cost and stock is positive; for
      // example, 800 points against mPoint 1000 disables it, and so does 2000 points with mCount
      // 0.
      if (!(point >= giftCode.mPoint && giftCode.mCount > 0)) {
        purchaseButton.setBackgroundResource(R.drawable.btn_round_solid_blue_disable);
        purchaseButton.setTextColor(getResources().getColor(R.color.btn_round_solid_disable));
        purchaseButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
              return;
            }
            // Points are read again at click time to pick the reason: enough points means the row
            // was disabled for stock, otherwise for insufficient points.
            if (DokuhaUser.getPoint(activity) >= giftCode.mPoint) {
              if (activity != null && activity.getResources() != null) {
                Toast.makeText(activity, R.string.exchange_amazon_gift_code_c_out_of_stock, Toast.LENGTH_SHORT).show();
              }
            } else {
              if (activity != null && activity.getResources() != null ) {
                Toast.makeText(activity, R.string.exchange_item_disable, Toast.LENGTH_SHORT).show();
              }
            }
          }
        });
      } else {
        purchaseButton.setBackgroundResource(R.drawable.btn_round_solid_blue);
        purchaseButton.setTextColor(getResources().getColor(R.color.btn_round_solid_blue));
        purchaseButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
              return;
            }
            // Nothing is sent until the user confirms the point cost shown in the message.
            AlertDialog.Builder adb = new AlertDialog.Builder (activity);
            AlertDialog alertDialog = adb
                .setTitle(R.string.exchange_amazon_gift_code_confirm_dialog_title)
                .setMessage(getString(R.string.exchange_amazon_gift_code_confirm_dialog_description,
                    NumberFormatter.format(giftCode.mPoint)))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    new PointStatusClient();
                    DokuhaUser dokuhaUser = DokuhaUser.load(activity);
                    long amazonGiftTypeMasterId = giftCode.mAmazonGiftTypeMasterId;
                    Logger2.v("+ addByFacebook(Context, DokuhaUser, Listener, ErrorListener)");
                    String url = new ApiUrlBuilder((byte) 0).setRoute("point/changeAmazonGiftCode").builder
                        .toString();
                    // Seconds since the epoch, from milliseconds divided by 1000.
                    long time = new Date().getTime() / 1000L;
                    // exchangeListener and exchangeErrorListener are instance fields set at
                    // construction, so they are already non-null when a click reaches here, even
                    // though they are declared later in the class.
                    ApiRequest request = new ApiRequest(activity, Request.Method.POST, url,
                        exchangeListener, exchangeErrorListener);
                    request.addParams(ApiUrlBuilder.getAppInfoParams(activity));
                    request.addParam("dokuha_user_id", String.valueOf(dokuhaUser.id));
                    request.addParam("amazon_gift_type_master_id", String.valueOf(amazonGiftTypeMasterId));
                    request.addParam("time", String.valueOf(time));
                    // The hash input is user id, time, password and a fixed suffix joined by dots,
                    // e.g. id 42, time 1000 gives "42.1000.<password>.<suffix>". It must use the same
                    // time value sent as "time" above, so both come from one variable.
                    String validateKey = PointStatusClient.createValidateKey(dokuhaUser, time);
                    request.addParam("validateKey", validateKey);
                    Logger2.v("  url:" + url);
                    Logger2.v("dokuha_user_id:" + dokuhaUser.id);
                    Logger2.v("time:" + time);
                    Logger2.v("validateKey:" + validateKey);
                    ComicApplication.getRequestQueue().add(request);
                    // State 3 keeps the list visible with the spinner shown while the exchange is
                    // pending; both listeners return to state 0.
                    setContentState(3, false);
                  }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
                })
                .create();
            alertDialog.show();
          }
        });
      }
      return convertView;
    }
  }

  /**
   * Kept as fields so that every confirm button in the adapter hands the same pair of listeners to
   * its request.
   */
  private Response.Listener<String> exchangeListener = new Response.Listener<String>() {

    @Override
    public void onResponse(String response) {
      Logger2.d(response);
      FragmentActivity activity = getActivity();
      if (activity == null || activity.isFinishing()) {
        Logger2.w("  activity is finished!!");
        return;
      }
      try {
        JSONObject responseJson = new JSONObject(response);
        long dokuhaUserId = responseJson.getLong("dokuha_user_id");
        // A dokuha_user_id of -1 marks a refused exchange; it leaves the dialog open with an error
        // toast and no point change.
        if (dokuhaUserId != -1) {
          DokuhaUser dokuhaUser = DokuhaUser.load(activity);
          // The server's point total replaces the local one and is saved before the target
          // fragment is told, so anything reading DokuhaUser afterwards sees the same value as the
          // intent extra.
          dokuhaUser.point = responseJson.getDouble("point");
          dokuhaUser.save2();
          if (getTargetFragment() != null) {
            Logger2.d("target fragment is not null!");
            Intent intent = new Intent();
            intent.putExtra("point", dokuhaUser.point);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
          }
          if (activity != null && activity.getResources() != null ) {
            Toast.makeText(activity, R.string.exchange_amazon_gift_code_done, Toast.LENGTH_LONG).show();
          }
          dismiss();
        } else {
          if (activity != null && activity.getResources() != null ) {
            Toast.makeText(activity, R.string.general_network_error, Toast.LENGTH_LONG).show();
          }
        }
      } catch (Throwable th) {
        // Malformed JSON or a missing key lands here and is reported as a network error, leaving
        // the dialog open.
        Logger2.logError(th);
        if (activity != null && activity.getResources() != null) {
          Toast.makeText(activity, R.string.general_network_error, Toast.LENGTH_SHORT).show();
        }
      } finally {
        // Runs on every outcome, including after dismiss, so the spinner from state 3 is always
        // cleared.
        setContentState(0, false);
      }
    }
  };

  /**
   * Transport failures get a toast from the shared error listener helper, then the list is
   * restored from state 3.
   */
  private Response.ErrorListener exchangeErrorListener = new Response.ErrorListener() {

    @Override
    public void onErrorResponse(VolleyError error) {
      Activity activity = getActivity();
      if (activity == null || activity.isFinishing()) {
        Logger2.w("  activity is finished!!");
        return;
      }
      ErrorListeners.errorListenerWithToast(activity, getString(R.string.general_network_error))
          .onErrorResponse(error);
      setContentState(0, false);
    }
  };
}
