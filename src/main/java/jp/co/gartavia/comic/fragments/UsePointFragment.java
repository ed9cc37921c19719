/*
 * Builds the point-usage screen. Four fixed buttons open the item exchange dialog, the gift code
 * screen, a content tab and the reward wall. A list of menu entries is read from a string array,
 * filtered by MenuFilter, and each clicked entry is handed to MenuNavigator. The view starts with
 * the progress bar showing and swaps to the content on a later UI-loop pass, scrolled to the top.
 * loadSettings, run from onViewCreated, needs the list view and the filter that onCreateView
 * creates. MenuNavigator's logout callback rebuilds the list the same way.
 */
package jp.co.gartavia.comic.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.AmazonGiftCodeActivity;
import jp.co.gartavia.comic.activities.RewardWallActivity;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.fragments.amazongiftcode.ExchangeItemDialogFragment;
import jp.co.gartavia.comic.navigation.MenuFilter;
import jp.co.gartavia.comic.navigation.MenuNavigator;
import jp.co.raltato.comic.util.Logger2;

/**
 * ポイント利用画面
 */
public final class UsePointFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    ///////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////

    private static final int REQUEST_ITEM_DIALOG = 1;

    /**
     * Target request code given to the exchange item dialog. Results carrying it are consumed in
     * onActivityResult and not passed on to the superclass.
     */
    private static final int REQUEST_DOUBLE_CODE = 2;

    /**
     * Each ID must exist inside vg_parent, or findViewById returns null and the listener loop in
     * onCreateView throws.
     */
    public static int[] buttonIds = { R.id.btn_exchange_megusuri, R.id.btn_amazon, R.id.btn_sakiyomi, R.id.btn_save_point };

    ///////////////////////////////////////////////////////////////////////////
    // Fields
    ///////////////////////////////////////////////////////////////////////////




    /** parentView */
    private View parentView;


    /** settingsList */
    private AdapterView<ListAdapter> settingsList;

    /**
     * Configured in onCreateView with the item request code, this fragment and a logout listener,
     * and then used for every list row click.
     */
    private MenuNavigator itemDialog;

    /** store */
    private MenuFilter store;

    public UsePointFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_use_point, null);

        // Log
        Logger2.d("+ onCreate(Bundle)");


        // リスト
        parentView = view.findViewById(R.id.vg_parent);
        for (int id : buttonIds) {
            parentView.findViewById(id).setOnClickListener(this);
        }

        // 設定
        settingsList = (AdapterView<ListAdapter>)view.findViewById(R.id.list_settings);

        // The hosting activity must be an AppCompatActivity, or this cast throws.
        itemDialog = new MenuNavigator((AppCompatActivity)getActivity());
        itemDialog.requestCode = REQUEST_ITEM_DIALOG;
        itemDialog.fragment = this;
        itemDialog.logoutListener = new MenuNavigator.LogoutListener() {
            @Override
            public void onLogout() {
                // After a logout the list is rebuilt, so MenuFilter is applied again to a fresh
                // copy of the string array.
                loadSettings();
            }
        };
        // Created before onViewCreated runs, because loadSettings calls it on each rebuild.
        store = new MenuFilter(getActivity());

        // リスト画面表示（読み込み中表示の後、コンテンツを表示）
        setContentVisible(view, 1);
        // The posted runnable runs after onCreateView returns and the view is in the hierarchy.
        // fullScroll then acts on an attached view, and vg_parent must be a ScrollView or the cast
        // throws.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                setContentVisible(view, 0);
                ((ScrollView) parentView).fullScroll(View.FOCUS_UP);
            }
        });


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // アイテム
        loadSettings();
    }

    /**
     * onCreate
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.d("+ onCreate()");
    }

    /**
     * onStart
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger2.d("+ onStart()");
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger2.d("+ onResume()");
    }

    /**
     * onPause
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger2.d("+ onPause()");
    }

    /**
     * onStop
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * onSaveInstanceState
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.d("+ onActivityResult(int, int, Intent)");
        switch (requestCode) {
            // Results from the exchange dialog end here. Every other request code goes to the
            // superclass.
            case REQUEST_DOUBLE_CODE:
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Logger2.e("+ onClick()");

        AppCompatActivity activity = (AppCompatActivity)getActivity();
        int i = v.getId();
        // Buttons are matched by view ID, and an ID not listed here is ignored.
        if (i == R.id.btn_exchange_megusuri) {
            DialogFragment dialog;
            try {
                dialog = new ExchangeItemDialogFragment();
                dialog.setTargetFragment(UsePointFragment.this, REQUEST_DOUBLE_CODE);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.add(dialog, "exchangeItem");
                // commitAllowingStateLoss lets the dialog be added even after the activity saved
                // its state. An IllegalStateException from the transaction is logged instead of
                // crashing the click.
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Logger2.e(e.toString());
            }

        } else if (i == R.id.btn_amazon) {
            AmazonGiftCodeActivity.start(getActivity());

        } else if (i == R.id.btn_sakiyomi) {
            // Switches to the tab whose ID comes from the tab_id_anticipate string, through a URI
            // built by ComicContentManager.
            ComicContentManager.openUri(activity, ComicContentManager.getMoveTabUri(activity, getString(R.string.tab_id_anticipate)));

        } else if (i == R.id.btn_save_point) {
            RewardWallActivity.start(getActivity());

        }
    }


    /**
     * コンテンツとプログレスバーの表示を切り替えます。
     * @param view
     * @param visibility 0: コンテンツ表示、1: 読み込み中表示
     */
    private void setContentVisible(final View view, final int visibility) {

        // The switch is posted to the UI thread, so this may be called from any thread.
        // getActivity() must still be non-null at that moment.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View content = view.findViewById(R.id.content);
                View progressBar = view.findViewById(R.id.progress_bar);

                // Any value other than 0 or 1 leaves both views unchanged.
                switch (visibility) {
                    case 0:
                        content.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        break;

                    case 1:
                        content.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * 設定読み込み
     */
    private void loadSettings() {

        // アイテム一覧
        String[] items = getResources().getStringArray(R.array.item_management_fragment);
        // A resizable copy is needed, because Arrays.asList is fixed-size and would reject
        // removals made through the list.
        ArrayList<String> itemList = new ArrayList<String>(Arrays.asList(items));

        store.removeUnavailableItems(itemList);

        // リスト表示
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_management_list_row, itemList);
        settingsList.setAdapter(adapter);

        // リストのサイズ設定
        int numDataSets = adapter.getCount();
        int listHeight  = getResources().getDimensionPixelSize(R.dimen.item_management_list_height);
        int listDivider = getResources().getDimensionPixelOffset(R.dimen.item_management_list_divider_height);
        // The list gets a fixed height that fits every row. For example, 5 rows of 48px with a 1px
        // divider give 5 × 49 = 245px, and an empty list gets height 0.
        int height = numDataSets * (listHeight + listDivider);
        settingsList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

        // クリック設定
        settingsList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> vg, View view, int position, long id) {
        Logger2.d("+ onItemClick(AdapterView<?>, View, int, long)");

        // The row text itself is the key given to MenuNavigator, so the string-array entries also
        // serve as menu keys.
        String key = (String)settingsList.getItemAtPosition(position);

        itemDialog.handleMenuItem(key);
    }

}
