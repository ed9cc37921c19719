/*
 * Shows a dialog listing items that can be exchanged for points and carries out one exchange at a
 * time. Once the view exists, it asks the purchase manager for the remaining count and requests
 * the item list from the "item/info" route. The shared error listener and the result callbacks
 * feed back into updateVisibility, which switches between loading, list, empty and busy layouts.
 * Each row compares the locally stored point balance with the item's cost. An affordable row opens
 * a confirmation that posts to "point/premiumItem"; on success, the new balance is saved, sent to
 * any target fragment and the dialog closes. onAttach must run before onViewCreated, because it
 * supplies itemBilling.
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
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.billing.dao.BillingSender;
import jp.co.gartavia.comic.billing.dao.TicketDao;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.gartavia.comic.model.UserAccount;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.model.client.ItemInfoClient;
import jp.co.gartavia.comic.model.client.PointStatusClient;
import jp.co.gartavia.comic.model.dto.ItemInfo;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.NumberFormatter;

import org.json.JSONObject;

public final class ExchangeItemDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Root of the dialog content; updateVisibility hides it while the first load is in progress.
     */
    ViewGroup contentContainer;

    ProgressBar progressBar;

    private TextView descriptionText;

    TextView ownedText;

    ListView itemListView;

    /**
     * Taken from the application in onAttach; onViewCreated calls queryRemain on it and
     * updateCallback reads getRemain from it.
     */
    TicketDao itemBilling;

    /**
     * Stays null until itemInfoListener parses a response; updateVisibility and errorListener
     * treat null or empty as "nothing to show".
     */
    List<ItemInfo> items;

    /**
     * Ids in the inflated layout whose clicks go to onClick; btn_close is the only case handled
     * there.
     */
    public static int[] clickableIds = {R.id.btn_close, };

    private BillingHost app;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The application must implement BillingHost, or this cast throws ClassCastException.
        this.app = (BillingHost) activity.getApplication();
        this.itemBilling = this.app.getPurchaseManager();
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with the translucent theme and no title; the content comes from
        // onCreateView, and touches outside do not close it.
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_exchange_item, null);

        this.contentContainer = (ViewGroup) view.findViewById(R.id.dialog);
        this.itemListView = (ListView) view.findViewById(android.R.id.list);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress);

        this.descriptionText = (TextView) view.findViewById(R.id.text_description);
        this.ownedText = (TextView) view.findViewById(R.id.text_owned);

        // Each id in clickableIds must exist in fragment_exchange_item, since findViewById is
        // dereferenced with no null check.
        for (final int id : ExchangeItemDialogFragment.clickableIds) {
            view.findViewById(id).setOnClickListener(this);
        }

        this.descriptionText.setText(getString(R.string.billing_item_description, 30));

        return view;
    };

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The result arrives through updateCallback, which moves its UI work onto the main thread
        // with runOnUiThread.
        this.itemBilling.queryRemain(updateCallback);

        new ItemInfoClient();
        final FragmentActivity activity = getActivity();
        Logger2.v("+ info(Context, DokuhaUser, Listener, ErrorListener)");
        final String url = new ApiUrlBuilder((byte) 0).setRoute("item/info").builder.toString();
        Logger2.d(url);
        // The reply goes to itemInfoListener, and a failure goes to errorListener; both run later,
        // after this method has returned.
        final ApiRequest request = new ApiRequest(activity, 1, url, this.itemInfoListener, this.errorListener);
        request.addParams(ApiUrlBuilder.getAppInfoParams(activity));
        ComicApplication.getRequestQueue().add(request);

        // State 1 hides the content and shows only the progress bar until one of the listeners
        // changes the state.
        updateVisibility(1, false);
    };

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    private Response.Listener<String> itemInfoListener = new Response.Listener<String>() {

        @Override
        public void onResponse(final String response) {
            Logger2.d(response);
            try {
                // Any throwable from parsing, sorting or binding the adapter lands in the catch,
                // which shows a toast and closes the dialog.
                ExchangeItemDialogFragment.this.items = ItemInfo.parser(response);

                ItemInfo.sort(items);

                ExchangeItemDialogFragment.this.itemListView.setAdapter( new ItemAdapter(getActivity(), ExchangeItemDialogFragment.this.items));
                // State 0 fades the content in; if the parsed list is empty, updateVisibility
                // turns it into state 2.
                updateVisibility(0, true);
            } catch (final Throwable e) {
                Logger2.logError(e);
                final Activity activity = getActivity();
                // The fragment may already be detached when the reply arrives, so the toast and
                // dismiss are skipped.
                if (activity == null || activity.isFinishing()) {
                    Logger2.w("  activity is finished!!");
                    return;
                }
                if (activity != null && activity.getResources() != null) {
                    Toast.makeText(activity, R.string.general_network_error, Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }

        }
    };

    /**
     * The item-list request and every exchange request share this listener. It closes the dialog
     * only when no items have loaded, which means the first load failed. After a failed exchange
     * the list stays, and state 0 removes the progress bar that state 3 showed.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                Logger2.w("  activity is finished!!");
                return;
            }
            ErrorListeners.errorListenerWithToast(activity, getString(R.string.general_network_error)).onErrorResponse(error);
            if (ExchangeItemDialogFragment.this.items == null || ExchangeItemDialogFragment.this.items.isEmpty()) {
                dismiss();
            }
            updateVisibility(0, false);
        }
    };

    private Response.Listener<String> exchangeListener = new Response.Listener<String>() {

        @Override
        public void onResponse(final String response) {
            Logger2.d(response);

            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                Logger2.w("  activity is finished!!");
                return;
            }

            try {



                final JSONObject json = new JSONObject(response);
                // The server reports a failed exchange with a dokuha_user_id of -1; in that case a
                // network-error toast appears and the dialog stays open.
                final long dokuha_user_id = json.getLong("dokuha_user_id");
                if (dokuha_user_id != -1L) {

                    // Saving the returned point locally means that rows drawn later compare item
                    // costs with the new balance.
                    final DokuhaUser mDokuhaUser = DokuhaUser.load(activity);
                    mDokuhaUser.point = (float) json.getDouble("point");
                    mDokuhaUser.save2();


                    // The balance goes back only when the caller set a target fragment; it
                    // receives item_num and point with RESULT_OK and its own request code.
                    if (getTargetFragment() != null) {
                        Logger2.d("target fragment is not null!");
                        final Intent intent = new Intent();
                        intent.putExtra("item_num", json.getInt("item_num"));
                        intent.putExtra("point", mDokuhaUser.point);
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }

                    if (activity != null && activity.getResources() != null) {
                        Toast.makeText(activity, R.string.exchange_item_done, Toast.LENGTH_LONG).show();
                    }
                    dismiss();

                }else {
                    if (activity != null && activity.getResources() != null) {
                        Toast.makeText(activity, R.string.general_network_error, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (final Throwable e) {
                // A malformed reply or a missing key such as "point" or "item_num" ends up here.
                Logger2.logError(e);
                if (activity != null && activity.getResources() != null) {
                    Toast.makeText(activity, R.string.general_network_error, Toast.LENGTH_SHORT).show();
                }
            } finally {
                // Runs on every path after the activity check, including after dismiss, so the
                // busy progress from state 3 is cleared.
                updateVisibility(0, false);
            }
        }
    };

    /**
     * Maps a state to the visibility of container, list and progress bar: 0 shows the list, 1
     * shows only progress, 2 shows an empty container, and 3 shows the list with progress on top.
     * For example, state 0 with items empty becomes 2, so the container shows with no list.
     */
    private final void updateVisibility(int state, final boolean showAppearAnimation) {

        if (state == 0) {
            if (this.items == null || this.items.isEmpty()) {
                state = 2;
            }
        }

        switch (state) {

            case 0:
                if (showAppearAnimation) {
                    final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_medium);
                    this.contentContainer.setAnimation(anim);
                }
                this.contentContainer.setVisibility(View.VISIBLE);
                this.itemListView.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                break;
            case 1:
                this.contentContainer.setVisibility(View.GONE);
                this.itemListView.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                this.contentContainer.setVisibility(View.VISIBLE);
                this.itemListView.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
                break;
            // Used while an exchange is pending, so the list stays visible under the progress bar.
            case 3:
                this.contentContainer.setVisibility(View.VISIBLE);
                this.itemListView.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Builds each row by hand in getView, which is why the superclass gets 0 as its layout
     * resource.
     */
    final class ItemAdapter extends ArrayAdapter<ItemInfo> {

        public ItemAdapter(final Context context, final List<ItemInfo> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows keep their views, but their text, style and click listener are set
                // again below for the current item.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_exchange_item, null);
            }
            ItemInfo item = getItem(position);
            Logger2.d(item.toString());
            final TextView name = (TextView) convertView.findViewById(R.id.text_title);
            final TextView desc = (TextView) convertView.findViewById(R.id.text_description);
            final Button btn = (Button) convertView.findViewById(R.id.btn_purchase);

            // Item names and point descriptions are treated as HTML markup.
            name.setText(Html.fromHtml(item.mName));
            desc.setText(Html.fromHtml(item.mDescriptionPoint));
            btn.setText(NumberFormatter.format(item.mPoint) + getString(R.string.point_unit));

            // The stored balance is loaded again for every row, so it reflects a save made in
            // exchangeListener. For example, a balance of 120 enables an item costing 100 and
            // disables one costing 150.
            DokuhaUser mDokuhaUser = DokuhaUser.load(ExchangeItemDialogFragment.this.getActivity());
            if(mDokuhaUser.point >= item.mPoint){

                btn.setBackgroundResource(R.drawable.btn_round_solid_blue);
                btn.setTextColor(getResources().getColor(R.color.btn_round_solid_blue));
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        final Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // The confirmation shows the item name and its formatted cost; only OK
                        // sends the exchange request.
                        new AlertDialog.Builder(activity).setTitle(item.mName).setMessage(
                                        getString(R.string.exchange_item_confirm_dialog_description, NumberFormatter.format(item.mPoint)))
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int whichButton) {

                                                new PointStatusClient();
                                                final DokuhaUser dokuhaUser = DokuhaUser.load(activity);
                                                final UserAccount user = new UserAccount.LocalUserStorage(activity).getUser();
                                                final String itemId = item.mId;
                                                Logger2.v("+ premiumItem(Context, DokuhaUser, User, String, Listener, ErrorListener)");
                                                final String url = new ApiUrlBuilder((byte) 0).setRoute("point/premiumItem").builder.toString();
                                                // Its success goes to exchangeListener and its
                                                // failure goes to the shared errorListener.
                                                final ApiRequest request = new ApiRequest(activity, 1, url, exchangeListener, errorListener);
                                                request.addParams(ApiUrlBuilder.getAppInfoParams(activity));
                                                // The server identifies the exchange by the stored
                                                // user id, the account's userId and the item id.
                                                request.addParam("dokuha_user_id", String.valueOf(dokuhaUser.id));
                                                request.addParam("itemUserId", user.userId);
                                                request.addParam("item_id", itemId);
                                                Logger2.v("dokuha_user_id:" + dokuhaUser.id);
                                                Logger2.v("itemUserId:" + user.userId);
                                                Logger2.v("item_id:" + itemId);
                                                ComicApplication.getRequestQueue().add(request);

                                                // State 3 keeps the list visible and shows progress
                                                // until exchangeListener or errorListener resets it.
                                                updateVisibility(3, false);
                                            }
                                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                                /* do nothing */
                                            }
                                        }).create().show();

                    }
                });
            }else{

                // The unaffordable button keeps a click listener, so tapping it explains the
                // refusal with a toast instead of doing nothing.
                btn.setBackgroundResource(R.drawable.btn_round_solid_blue_disable);
                btn.setTextColor(getResources().getColor(R.color.btn_round_solid_disable));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        if (activity != null && activity.getResources() != null) {
                            Toast.makeText(activity, R.string.exchange_item_disable, Toast.LENGTH_SHORT).show();
                        }

                    }
                });

            }

            return convertView;
        }
    }

    /**
     * Receives the result of queryRemain. Both paths return early when the fragment is detached,
     * and they post UI work through runOnUiThread.
     */
    private BillingSender.Callback<Integer> updateCallback = new BillingSender.Callback<Integer>() {

        @Override
        public void onError(final VolleyError error) {
            Logger2.i("updateItemTask#onError");

            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() != null && getActivity().getResources() != null) {
                        Toast.makeText(getActivity(), R.string.error_connection, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void onResult(final boolean success, final Integer stamp) {
            Logger2.i("updateItemTask success:" + success);

            final FragmentActivity activity = getActivity();

            if (activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (success) {
                        // Shows the remaining count only after a successful query; a failure shows
                        // a connection-error toast.
                        final String message = getString(R.string.billing_item_remain, ExchangeItemDialogFragment.this.itemBilling.getRemain());
                        ownedText.setText(message);
                    } else {
                        if (getActivity() != null && getActivity().getResources() != null) {
                            Toast.makeText(getActivity(), R.string.error_connection, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    };
}
