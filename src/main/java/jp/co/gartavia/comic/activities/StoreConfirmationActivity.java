/*
 * Shows the store user's point balances above a filtered menu of actions. The activity only sets
 * the title and hosts StoreConfirmationFragment. The fragment first fills its point labels from
 * the locally saved StoreUser. It then asks StoreUserClient for fresh figures, stores them with
 * setAllPoints and save4, and redraws from the reloaded user on the UI thread, and onResume
 * repeats that refresh. The menu rows come from a string array filtered by MenuFilter, and a
 * tapped row's text goes to MenuNavigator, whose results under request code 1 and whose logout
 * callback both rebuild the list.
 */
package jp.co.gartavia.comic.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.model.client.StoreUserClient;
import jp.co.gartavia.comic.navigation.MenuFilter;
import jp.co.gartavia.comic.navigation.MenuNavigator;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONObject;

public class StoreConfirmationActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.store_point_now);

        // The fragment manager restores added fragments itself when the activity is recreated, so
        // adding only on a fresh start keeps exactly one copy in android.R.id.content.
        if (savedInstanceState == null) {
            // add fragment
            Bundle args = new Bundle();
            Fragment fragment = Fragment.instantiate(this, StoreConfirmationFragment.class.getName(), args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, null)
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.d("StoreConfirmationActivity onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Hosted fragment: the ListFragment list carries the menu, while the inflated layout carries
     * the point labels. The six TextView fields are looked up again every time values are written,
     * so they always refer to views inside the current rootView.
     */
    public static class StoreConfirmationFragment extends ListFragment {
        private MenuNavigator itemSelector;
        private MenuFilter itemStore;
        TextView pointText, purchasePointText;
        TextView expiringPointText, purchaseExpiringPointText;
        TextView accountIdText, totalPointText;
        /**
         * Kept only to store the inflater passed to onCreateView before it inflates the layout.
         */
        private LayoutInflater inflater;
        /**
         * Set at the end of onCreateView and read by the refresh callbacks, which find their
         * labels through it.
         */
        View rootView;

        /**
         * Works in two passes. It fires an asynchronous point request first, then, without
         * waiting, fills the layout from the saved StoreUser so the cached figures appear at once.
         * With no saved user it returns the bare layout and sends no request.
         */
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            StoreUserClient storeUserClient = new StoreUserClient();
            StoreUser storeUser = null;
            // A null result means no saved user, which skips both the request below and the
            // filling of labels further down.
            storeUser = StoreUser.load(getContext());
            // get point value
            if (storeUser != null) {
                // The response is JSON text. Request failures are handed to a listener built by
                // ErrorListeners with an empty message.
                storeUserClient.getPoint2(getContext(), storeUser, response -> {
                    Logger2.e("getPoint onResponse(" + response + ")");
                    // Any exception from parsing or saving, including a missing key, falls into
                    // the empty catch below, and the screen keeps the figures it already shows.
                    try {
                        // The user is loaded again rather than reusing the captured one, so the
                        // account check and the save act on the newest stored copy.
                        StoreUser storeUser1 = StoreUser.load(getContext());
                        JSONObject json = new JSONObject(response);
                        // totalPoint from the response is only logged; the total shown later is
                        // read from the reloaded StoreUser.
                        float pointTotal = (float) json.getDouble("totalPoint");
                        float point = (float) json.getDouble("currentPoint"), pPoint = (float) json.getDouble("purchasePoint");
                        float ePoint = (float) json.getDouble("expiringPoint"), epPoint = (float) json.getDouble("expiringPurchasePoint");
                        float point_web = (float) json.getDouble("webCurrentPoint"), pPoint_web = (float) json.getDouble("webPurchasePoint");
                        float ePoint_web = (float) json.getDouble("webExpiringPoint"), epPoint_web = (float) json.getDouble("webExpiringPurchasePoint");
                        Logger2.d("point:" + point + " pPoint:" + pPoint);

                        // An empty accountId ends the refresh after a toast. Nothing is saved or
                        // redrawn, so the cached figures stay on screen. The toast appears only
                        // while the fragment still has a context.
                        if (storeUser1.accountId.equals("")) {
                            if (getContext() != null && getContext().getResources() != null) {
                                Toast.makeText(getContext(), R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                            }
                            Logger2.e("getPoint storeUserId.equals(StoreUser.NO_USER_ID)");
                            return;
                        }

                        Logger2.e("getPoint totalPoint:" + pointTotal);

                        // The four app balances come first, followed by the four web balances, in
                        // exactly this order. save4 persists them so that the load on the UI
                        // thread reads the new values.
                        storeUser1.setAllPoints(point, pPoint, ePoint, epPoint, point_web, pPoint_web, ePoint_web, epPoint_web);
                        storeUser1.save4();

                        // Label updates must happen on the main thread, so the redraw is posted
                        // there.
                        getActivity().runOnUiThread(
                                new Runnable() {
                                    public void run() {
                                        // The figures are read back from storage, so the screen
                                        // shows what save4 wrote.
                                        StoreUser storeUser = StoreUser.load(getContext());
                                        String strPointTotal;
                                        // Formatting rule used for every figure. When the
                                        // fractional part exceeds 0.01 the float is printed as it
                                        // is, otherwise only the integer part is printed. For
                                        // example, 12.5 shows "12.5", 12.005 shows "12" and 7.0
                                        // shows "7". For negative values the difference is never
                                        // positive, so -3.5 shows "-3".
                                        if (storeUser.totalPoint - (int) storeUser.totalPoint > 0.01F) {
                                            strPointTotal = "" + storeUser.totalPoint;
                                        } else {
                                            strPointTotal = "" + (int) storeUser.totalPoint;
                                        }
                                        // Views are looked up through rootView rather than kept
                                        // from the first pass, so this works with whatever view
                                        // onCreateView last returned.
                                        accountIdText = (TextView) rootView.findViewById(R.id.account_id);
                                        totalPointText = (TextView) rootView.findViewById(R.id.total_point);
                                        pointText = (TextView) rootView.findViewById(R.id.point);
                                        purchasePointText = (TextView) rootView.findViewById(R.id.purchase_point);
                                        expiringPointText = (TextView) rootView.findViewById(R.id.expiring_point);
                                        purchaseExpiringPointText = (TextView) rootView.findViewById(R.id.purchase_expiring_point);
                                        totalPointText.setText(strPointTotal);
                                        // The account ID follows a fixed label prefix.
                                        accountIdText.setText("読破ポイントID：" + storeUser.accountId);
                                        String point, pPoint, ePoint, epPoint;
                                        if ((storeUser.point - (int) storeUser.point) > 0.01F) {
                                            point = "" + storeUser.point;
                                        } else {
                                            point = "" + (int) storeUser.point;
                                        }
                                        if ((storeUser.purchasePoint - (int) storeUser.purchasePoint) > 0.01F) {
                                            pPoint = "" + storeUser.purchasePoint;
                                        } else {
                                            pPoint = "" + (int) storeUser.purchasePoint;
                                        }
                                        if ((storeUser.expiringPoint - (int) storeUser.expiringPoint) > 0.01F) {
                                            ePoint = "" + storeUser.expiringPoint;
                                        } else {
                                            ePoint = "" + (int) storeUser.expiringPoint;
                                        }
                                        if ((storeUser.expiringPurchasePoint - (int) storeUser.expiringPurchasePoint) > 0.01F) {
                                            epPoint = "" + storeUser.expiringPurchasePoint;
                                        } else {
                                            epPoint = "" + (int) storeUser.expiringPurchasePoint;
                                        }
                                        Logger2.d("---- point:" + point);
                                        Logger2.d("---- purchasePoint:" + pPoint);
                                        Logger2.d("---- expiringPoint:" + ePoint);
                                        Logger2.d("---- expiringPurchasePoint:" + epPoint);
                                        pointText.setText(point);
                                        purchasePointText.setText(pPoint);
                                        expiringPointText.setText(ePoint);
                                        purchaseExpiringPointText.setText(epPoint);
                                    }
                                });
                    } catch (Throwable t) {
                    }
                }, ErrorListeners.errorListenerWithToast(getActivity(), "")
                );
            }
            //getPoint function end

            this.inflater = inflater;
            // A null parent means the root element's XML layout parameters are not applied here.
            // The fragment manager attaches the returned view itself.
            View view = this.inflater.inflate(R.layout.fragment_store_confirmation, null);
            // With no saved user, the layout keeps whatever its XML shows.
            if (storeUser == null) {
                rootView = view;
                return rootView;
            }

            // strBuffer first holds the formatted total and is then reused for the current point
            // value.
            String strBuffer, pPoint, ePoint, epPoint;
            // Same 0.01 formatting rule as in the refresh, applied here to the cached values.
            if (storeUser.totalPoint - (int) storeUser.totalPoint > 0.01F) {
                strBuffer = "" + storeUser.totalPoint;
            } else {
                strBuffer = "" + (int) storeUser.totalPoint;
            }
            accountIdText = (TextView) view.findViewById(R.id.account_id);
            totalPointText = (TextView) view.findViewById(R.id.total_point);
            pointText = (TextView) view.findViewById(R.id.point);
            purchasePointText = (TextView) view.findViewById(R.id.purchase_point);
            expiringPointText = (TextView) view.findViewById(R.id.expiring_point);
            purchaseExpiringPointText = (TextView) view.findViewById(R.id.purchase_expiring_point);
            totalPointText.setText(strBuffer);
            accountIdText.setText("読破ポイントID：" + storeUser.accountId);
            // strBuffer is overwritten here because the total has already been set on its label.
            if ((storeUser.point - (int) storeUser.point) > 0.01F) {
                strBuffer = "" + storeUser.point;
            } else {
                strBuffer = "" + (int) storeUser.point;
            }
            if ((storeUser.purchasePoint - (int) storeUser.purchasePoint) > 0.01F) {
                pPoint = "" + storeUser.purchasePoint;
            } else {
                pPoint = "" + (int) storeUser.purchasePoint;
            }
            if ((storeUser.expiringPoint - (int) storeUser.expiringPoint) > 0.01F) {
                ePoint = "" + storeUser.expiringPoint;
            } else {
                ePoint = "" + (int) storeUser.expiringPoint;
            }
            if ((storeUser.expiringPurchasePoint - (int) storeUser.expiringPurchasePoint) > 0.01F) {
                epPoint = "" + storeUser.expiringPurchasePoint;
            } else {
                epPoint = "" + (int) storeUser.expiringPurchasePoint;
            }
            Logger2.d("---- point:" + strBuffer);
            Logger2.d("---- purchasePoint:" + pPoint);
            Logger2.d("---- expiringPoint:" + ePoint);
            Logger2.d("---- expiringPurchasePoint:" + epPoint);
            pointText.setText(strBuffer);
            purchasePointText.setText(pPoint);
            expiringPointText.setText(ePoint);
            purchaseExpiringPointText.setText(epPoint);
            // rootView is assigned only here and in the no-user branch, and the refresh callbacks
            // depend on it to find the labels.
            rootView = view;

            return rootView;
        }

        /**
         * Runs the same request as onCreateView every time the fragment resumes, so the figures
         * refresh whenever the user comes back. On first display both methods run, which sends two
         * requests.
         */
        @Override
        public void onResume() {
            super.onResume();
            Logger2.d("StoreConfirmationActivity fragment onResume");

            StoreUserClient storeUserClient = new StoreUserClient();
            StoreUser storeUser = null;
            storeUser = StoreUser.load(getContext());
            // get point value
            if (storeUser != null) {
                // Handled exactly like the request in onCreateView: parse, check the account,
                // save, then redraw on the UI thread.
                storeUserClient.getPoint2(getContext(), storeUser, response -> {
                    Logger2.e("getPoint onResponse(" + response + ")");
                    try {
                        // The stored user is loaded again here because it may have changed since
                        // the captured copy was read.
                        StoreUser storeUser1 = StoreUser.load(getContext());
                        JSONObject json = new JSONObject(response);
                        float pointTotal = (float) json.getDouble("totalPoint");
                        float point = (float) json.getDouble("currentPoint"), pPoint = (float) json.getDouble("purchasePoint");
                        float ePoint = (float) json.getDouble("expiringPoint"), epPoint = (float) json.getDouble("expiringPurchasePoint");
                        float point_web = (float) json.getDouble("webCurrentPoint"), pPoint_web = (float) json.getDouble("webPurchasePoint");
                        float ePoint_web = (float) json.getDouble("webExpiringPoint"), epPoint_web = (float) json.getDouble("webExpiringPurchasePoint");
                        Logger2.d("point:" + point + " pPoint:" + pPoint);

                        // An empty account stops the refresh here without saving, leaving the
                        // previous figures on screen.
                        if (storeUser1.accountId.equals("")) {
                            if (getContext() != null && getContext().getResources() != null) {
                                Toast.makeText(getContext(), R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                            }
                            Logger2.e("getPoint storeUserId.equals(StoreUser.NO_USER_ID)");
                            return;
                        }

                        Logger2.e("getPoint totalPoint:" + pointTotal);

                        // The eight values go in the same order as in onCreateView: app balances,
                        // then web balances.
                        storeUser1.setAllPoints(point, pPoint, ePoint, epPoint, point_web, pPoint_web, ePoint_web, epPoint_web);
                        storeUser1.save4();

                        // Posted to the main thread because the callback may run elsewhere and
                        // labels must be changed on the UI thread.
                        getActivity().runOnUiThread(
                                new Runnable() {
                                    public void run() {
                                        StoreUser storeUser = StoreUser.load(getContext());
                                        String strPointTotal;
                                        // Same formatting rule: a fractional part above 0.01 is
                                        // shown, otherwise the value is truncated to an int.
                                        if (storeUser.totalPoint - (int) storeUser.totalPoint > 0.01F) {
                                            strPointTotal = "" + storeUser.totalPoint;
                                        } else {
                                            strPointTotal = "" + (int) storeUser.totalPoint;
                                        }
                                        accountIdText = (TextView) rootView.findViewById(R.id.account_id);
                                        totalPointText = (TextView) rootView.findViewById(R.id.total_point);
                                        pointText = (TextView) rootView.findViewById(R.id.point);
                                        purchasePointText = (TextView) rootView.findViewById(R.id.purchase_point);
                                        expiringPointText = (TextView) rootView.findViewById(R.id.expiring_point);
                                        purchaseExpiringPointText = (TextView) rootView.findViewById(R.id.purchase_expiring_point);
                                        totalPointText.setText(strPointTotal);
                                        accountIdText.setText("読破ポイントID：" + storeUser.accountId);
                                        String point, pPoint, ePoint, epPoint;
                                        if ((storeUser.point - (int) storeUser.point) > 0.01F) {
                                            point = "" + storeUser.point;
                                        } else {
                                            point = "" + (int) storeUser.point;
                                        }
                                        if ((storeUser.purchasePoint - (int) storeUser.purchasePoint) > 0.01F) {
                                            pPoint = "" + storeUser.purchasePoint;
                                        } else {
                                            pPoint = "" + (int) storeUser.purchasePoint;
                                        }
                                        if ((storeUser.expiringPoint - (int) storeUser.expiringPoint) > 0.01F) {
                                            ePoint = "" + storeUser.expiringPoint;
                                        } else {
                                            ePoint = "" + (int) storeUser.expiringPoint;
                                        }
                                        if ((storeUser.expiringPurchasePoint - (int) storeUser.expiringPurchasePoint) > 0.01F) {
                                            epPoint = "" + storeUser.expiringPurchasePoint;
                                        } else {
                                            epPoint = "" + (int) storeUser.expiringPurchasePoint;
                                        }
                                        Logger2.d("---- point:" + point);
                                        Logger2.d("---- purchasePoint:" + pPoint);
                                        Logger2.d("---- expiringPoint:" + ePoint);
                                        Logger2.d("---- expiringPurchasePoint:" + epPoint);
                                        pointText.setText(point);
                                        purchasePointText.setText(pPoint);
                                        expiringPointText.setText(ePoint);
                                        purchaseExpiringPointText.setText(epPoint);
                                    }
                                });
                    } catch (Throwable t) {
                    }
                }, ErrorListeners.errorListenerWithToast(getActivity(), "")
                );
            }
            //getPoint function end
        }

        /**
         * Runs after onCreateView. It creates the navigator and the filter before the first
         * loadItems, because loadItems needs itemStore and onListItemClick needs itemSelector.
         */
        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            itemSelector = new MenuNavigator((AppCompatActivity) getActivity());
            // Request code 1 matches the case in onActivityResult, so an OK result from a screen
            // the navigator starts reloads the list.
            itemSelector.requestCode = 1;
            itemSelector.fragment = this;
            // After a logout the list is rebuilt so the filter is applied again.
            itemSelector.logoutListener = new MenuNavigator.LogoutListener() {
                @Override
                public void onLogout() {
                    loadItems();
                }
            };
            itemStore = new MenuFilter(getActivity());

            // Bind adapter to list
            loadItems();
        }

        /**
         * Rebuilds the list from scratch on each call, replacing any previous adapter.
         */
        private void loadItems() {
            String[] moveToPages = getResources().getStringArray(R.array.store_confirmation_fragment);

            // Arrays.asList returns a fixed-size list, so the entries are copied into an ArrayList
            // that the filter can shrink.
            List<String> menuItems = new ArrayList<>(Arrays.asList(moveToPages));

            itemStore.removeUnavailableItems(menuItems);

            // Each row shows one string using the app's simple_list_item_1 layout.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.simple_list_item_1, menuItems);
            setListAdapter(adapter);
        }

        /**
         * A row's visible text is its identity. Changing a string in the array changes what
         * handleMenuItem receives.
         */
        @Override
        public final void onListItemClick(ListView listView, View view, int position, long id) {
            super.onListItemClick(listView, view, position, id);

            String itemName = (String) listView.getItemAtPosition(position);
            itemSelector.handleMenuItem(itemName);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only code 1 is handled here, and only an OK result triggers a reload. Other results
            // for code 1 are ignored.
            switch (requestCode) {
                // request code set on itemSelector
                case 1: {
                    if (resultCode == Activity.RESULT_OK) {
                        loadItems(); // reload items
                    }
                }
                break;

                // Any other request code goes to the standard fragment handling.
                default: {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
        }
    }
}
