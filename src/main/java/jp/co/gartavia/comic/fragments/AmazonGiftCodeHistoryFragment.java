/*
 * Shows the Amazon gift code history layout as a ListFragment and wires its single button to open
 * the gift code usage link through ComicContentManager. Because it extends ListFragment, the
 * inflated layout must contain a ListView with the id android.R.id.list. That ListView is looked
 * up only once the view exists, in onActivityCreated.
 */
package jp.co.gartavia.comic.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.content.ComicContentManager;

public final class AmazonGiftCodeHistoryFragment extends androidx.fragment.app.ListFragment implements
		View.OnClickListener {

	public static int[] BUTTON_IDS = { R.id.btn_use_amazon_gift_code };

	private ListView historyList;

	/***************************************************************************
	 * Fragment State
	 **************************************************************************/

	@Override
	public final View onCreateView(LayoutInflater inflater,
								   ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_amazon_gift_code_history, null);
		for (int buttonId : BUTTON_IDS) {
			// Each listed button must be present in fragment_amazon_gift_code_history; a missing
			// ID makes findViewById return null and this call throw.
			rootView.findViewById(buttonId).setOnClickListener(this);
		}
		return rootView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null here because onCreateView has already returned the root view.
		historyList = (ListView) getView().findViewById(android.R.id.list);

	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	/***************************************************************************
	 * View Callbacks
	 **************************************************************************/

	@Override
	public final void onClick(View v) {
		int viewId = v.getId();

		switch (viewId) {
			case R.id.btn_use_amazon_gift_code:
				// The link comes from a string resource and is handed to ComicContentManager to
				// open.
				ComicContentManager.openUri(getActivity(),
						getString(R.string.use_amazon_gift_code_link));
				break;
		}
	}

}
