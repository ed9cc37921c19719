/*
 * Shows the Amazon gift code screen: a settings-style list of menu titles plus two buttons, one
 * that opens the exchange dialog and one that opens the usage policy page. onCreateView inflates
 * the layout and builds the MenuNavigator and MenuFilter. onViewCreated then calls populateList,
 * which needs both of those objects and the list view, so it must run after onCreateView. The
 * navigator handles tapped titles, and it calls populateList again when it reports a logout, so
 * the list is rebuilt under the same filter.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.HouseAdActivity;
import jp.co.gartavia.comic.fragments.amazongiftcode.ExchangeAmazonGiftCodeDialog;
import jp.co.gartavia.comic.navigation.MenuFilter;
import jp.co.gartavia.comic.navigation.MenuNavigator;
import jp.co.raltato.comic.util.Logger2;

public final class AmazonGiftCodeFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Buttons that onCreateView wires to onClick; each ID must exist in fragment_amazon_gift_code,
	 * or findViewById returns null and setting the listener throws.
	 */
	public static int[] BUTTON_IDS = { R.id.btn_exchange,
			R.id.btn_how_to_use_amazon_gift_code };

	private Handler handler = new Handler();

	private MenuNavigator settingsAdapter;

	private MenuFilter itemManager;

	/**
	 * 「View」 スクリーンで表示されている項目のリスト
	 */
	private AdapterView<ListAdapter> listView;

	private View rootView;

	/***************************************************************************
	 * Fragment State
	 **************************************************************************/

	/**
	 * 「void」 Fragmentが、Activityと関連付けられたときのコールバック。
	 */
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * 「void」 Fragmentの生成時に呼び出される。
	 *
	 * Bundle savedInstanceState - 保存しているインスタンス情報
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger2.d("+ onCreate(Bundle savedInstanceState)");
	}

	/**
	 * 「void」 アクティビティが作成状態の時に呼び出される。
	 *
	 * Bundle savedInstanceState - 保存しているインスタンス情報
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 「void」 アクティビティが開始状態の時に呼び出される。
	 */
	@Override
	public final void onStart() {
		super.onStart();
	}

	/**
	 * 「void」 アクティビティが再開状態の時に呼び出される。
	 */
	@Override
	public final void onResume() {
		super.onResume();
		Logger2.i("+ onResume()");
	}

	/**
	 * 「void」 アクティビティが中断状態の時に呼び出される。
	 */
	@Override
	public final void onPause() {
		super.onPause();
	}

	/**
	 * 「void」 アクティビティが破棄される直前に呼び出される。(もしくはアプリが殺された場合も呼ばれない可能性あり)
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	/***************************************************************************
	 * Fragment Events
	 **************************************************************************/

	/**
	 * 「View」
	 * Fragment上にViewを生成する時に必要。Fragmentが描画したりViewを表示する時に呼び出される。
	 *
	 * LayoutInflater inflater - レイアウトファイルから、対応するViewとそのサブViewを生成するもの
	 * ViewGroup container - 親となる挿入先のViewGroup Bundle savedInstanceState -
	 * 保存しているインスタンス情報
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater,
								   ViewGroup container, Bundle savedInstanceState) {
		Logger2.v("+ onCreateView(LayoutInflater, ViewGroup, Bundle)");
		rootView = inflater.inflate(R.layout.fragment_amazon_gift_code, null);
		// Kept in a field because populateList sets its adapter, height and click listener,
		// including when it is rerun after a logout.
		listView = (AdapterView) rootView.findViewById(R.id.list_settings);
		// The navigator receives every tapped row title in populateList; it is given this fragment
		// and request code 1 before use.
		settingsAdapter = new MenuNavigator((AppCompatActivity) getActivity());
		settingsAdapter.requestCode = 1;
		settingsAdapter.fragment = this;
		settingsAdapter.logoutListener = new MenuNavigator.LogoutListener() {

			@Override
			public void onLogout() {
				// After a logout the filter may allow different entries, so the rows and the list
				// height are recomputed.
				populateList();
			}
		};

		itemManager = new MenuFilter(getActivity());

		// Every button routes to this fragment's onClick, which tells them apart by view ID.
		for (int buttonId : BUTTON_IDS) {
			rootView.findViewById(buttonId).setOnClickListener(this);
		}

		return rootView;
	}

	/**
	 * 「void」 Viewが作成されたあとに呼び出される。
	 *
	 * View view - Fragment上に新しくできたView Bundle savedInstanceState -
	 * 保存しているインスタンス情報
	 */
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Logger2.v("+ onViewCreated(View, Bundle)");
		// First fill of the list; it runs here because itemManager, settingsAdapter and listView
		// are only set in onCreateView.
		populateList();

	}

	/***************************************************************************
	 * View Operations
	 **************************************************************************/

	/**
	 * 「void」 スクリーン上に表示されている項目リストを作成します。
	 */
	private void populateList() {
		String[] items = getResources().getStringArray(
				R.array.item_management_fragment);
		// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList so the filter
		// can remove entries from it.
		ArrayList<String> listItems = new ArrayList<String>(Arrays.asList(items));
		itemManager.removeUnavailableItems(listItems);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.item_management_list_row, listItems);
		listView.setAdapter(adapter);

		// The count is taken after filtering, so the height below matches the rows actually shown.
		int listLength = adapter.getCount();
		int listHeight = getResources().getDimensionPixelSize(
				R.dimen.item_management_list_height)
				+ getResources().getDimensionPixelOffset(
				R.dimen.item_management_list_divider_height);

		// The list height is fixed at rows × (row height + divider), so every row is shown in
		// full; for example, 4 rows of 48px with a 1px divider give 196px. An empty list gets
		// height 0.
		listView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, listLength * listHeight));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Logger2.d("+ onItemClick(AdapterView<?>, View, int, long)");
				// The row's string title itself is passed to the navigator, which selects the
				// action from that text.
				String title = (String) listView.getItemAtPosition(position);
				settingsAdapter.handleMenuItem(title);
			}
		});
	}

	/***************************************************************************
	 * View Callbacks
	 **************************************************************************/

	/**
	 * 「void」 選択したボタンを使って、ハンドラを呼び出す。
	 */
	@Override
	public final void onClick(View v) {
		int viewId = v.getId();
		// View IDs other than the two buttons do nothing.
		switch (viewId) {
			case R.id.btn_how_to_use_amazon_gift_code:
				// Opens the policy page from the amazon_policy string, with an empty second
				// argument.
				HouseAdActivity.launch(getActivity(),
						getString(R.string.amazon_policy), "");
				break;
			case R.id.btn_exchange:
				// The dialog is given this fragment as its host.
				ExchangeAmazonGiftCodeDialog.showDialog(this);
				break;
		}
	}

	/**
	 * 「void」 Activity(コンテキスト)から制御が戻ってきた時に呼び出される。
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode,
									   Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger2.d("+ onActivityResult(" + requestCode + ", " + resultCode
				+ ", Intent)");
	}

}
