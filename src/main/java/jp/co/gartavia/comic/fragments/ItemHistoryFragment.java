/*
 * Loads the user's item history from BillingSender and shows one of three states: loading, the
 * list, or an empty message. onActivityCreated finds the three views, starts requestLogList and
 * shows the loading state. The callback then switches to the list or the empty view on the UI
 * thread. Before handing a non-empty result to HistoryAdapter, the callback appends one extra
 * entry, and the adapter always renders the last position as an explanation row instead of a
 * history row.
 */
package jp.co.gartavia.comic.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.billing.dao.BillingSender;
import jp.co.gartavia.comic.model.HistoryEntry;
import jp.co.gartavia.comic.model.HistoryEntry.ActionType;

public final class ItemHistoryFragment extends androidx.fragment.app.ListFragment {

	private TextView emptyView;
	private ProgressBar progressBar;
	ListView listView;

	private BillingSender itemBilling;

	/***************************************************************************
	 * Fragment State
	 **************************************************************************/

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_item_history, null);
		return rootView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are found before the request is started, because both callbacks call showState,
		// which touches all three views.
		itemBilling = BillingSender.getInstance(getActivity());
		emptyView = (TextView) getView().findViewById(android.R.id.empty);
		listView = (ListView) getView().findViewById(android.R.id.list);
		progressBar = (ProgressBar) getView().findViewById(R.id.progress);

		itemBilling.requestLogList(new BillingSender.Callback() {
			@Override
			public void onResult(final boolean success,final Object result) {
				@SuppressWarnings("unchecked")
				final List<HistoryEntry> items = (List<HistoryEntry>) result;
				// The result can arrive after the fragment has been detached; then getActivity()
				// is null and the UI update is skipped.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (success) {
								// An empty successful result shows the empty view rather than a
								// list holding only the explanation row.
								if (!items.isEmpty()) {
									// 最後の行は説明文の表示用
									items.add(new HistoryEntry(HistoryEntry.ActionType.NONE));
									HistoryAdapter adapter = new HistoryAdapter(getActivity(), items);
									listView.setAdapter(adapter);
									showState(0);
								} else {
									showState(2);
								}
							} else {
								// A failed result is handled like a network error: a connection
								// toast followed by the empty state.
								if(getActivity()!=null && getActivity().getResources() != null)	Toast.makeText(getActivity(),
										R.string.error_connection, Toast.LENGTH_SHORT)
									.show();
								showState(2);
							}
						}
					});
				}
			}

			@Override
			public void onError(VolleyError error) {
				// Volley errors take the same path as an unsuccessful result, again guarded
				// against a detached fragment.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
						if(getActivity()!=null && getActivity().getResources() != null)	Toast.makeText(getActivity(),
								R.string.error_connection, Toast.LENGTH_SHORT)
							.show();
							showState(2);
						}
					});
				}
			}
		});

		// Loading stays visible until a callback switches to state 0 or 2.
		showState(1);

	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	/**
	 * 0: リスト表示, 1: 読み込み中, 2: 空表示
	 */
	private void showState(int state) {
		// Exactly one of the three views is visible in each state; values other than 0, 1 and 2
		// leave visibility unchanged.
		switch (state) {
			case 0:
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				break;
			case 1:
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				break;
			case 2:
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Renders HistoryEntry rows by inflating row_item_history itself, so the resource ID passed to
	 * the superclass is 0.
	 */
	final static class HistoryAdapter extends ArrayAdapter<HistoryEntry> {

		/**
		 * Maps each action type code to its display label. NONE has no entry, but its row (the
		 * last one) hides the content that would show the label.
		 */
		private Map<Integer, String> statusLabels = new HashMap<Integer, String>();

		public HistoryAdapter(Context context,
				List<HistoryEntry> objects) {
			super(context, 0, objects);
			statusLabels.put(ActionType.INIT.code, getContext().getString(
					R.string.init));
			statusLabels.put(ActionType.PURCHASE.code, getContext().getString(
					R.string.purchase));
			statusLabels.put(ActionType.USE.code, getContext().getString(
					R.string.use));
			statusLabels.put(ActionType.GIFT.code, getContext().getString(
					R.string.gift));
			statusLabels.put(ActionType.OTHER.code, getContext().getString(
					R.string.other));
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {

			View view = convertView;

			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.row_item_history, null);
			}
			// Even positions use bg_history_even_row and odd positions use bg_history_odd_row;
			// this is set on every call because rows are recycled.
			view.setBackgroundColor(position % 2 == 0 ? getContext()
					.getResources().getColor(R.color.bg_history_even_row)
					: getContext().getResources().getColor(
							R.color.bg_history_odd_row));

			ViewGroup vgExplanation = (ViewGroup) view
					.findViewById(R.id.text_explanation);
			ViewGroup vgContent = (ViewGroup) view.findViewById(R.id.vg_content);

			// Both branches set visibility, so a recycled view that was once the explanation row
			// is restored for normal entries, and the reverse.
			if (position == getCount() - 1) {
				vgExplanation.setVisibility(View.VISIBLE);
				vgContent.setVisibility(View.GONE);
			} else {
				vgExplanation.setVisibility(View.GONE);
				vgContent.setVisibility(View.VISIBLE);
			}

			TextView date = (TextView) view.findViewById(R.id.text_date);
			TextView desc = (TextView) view.findViewById(R.id.text_description);
			TextView status = (TextView) view.findViewById(R.id.text_action);

			String descValue = "";
			HistoryEntry entry = getItem(position);
			int statusColor = Color.BLACK;

			// GIFT, PURCHASE and INIT show the item count from pointAmount in the important color.
			// USE shows the reset-time text in the emphasis color. OTHER and any other type keep
			// an empty description in black.
			switch (entry.type) {
			case GIFT:
			case PURCHASE:
			case INIT:
				descValue = getContext().getString(
						R.string.item_history_item_num, entry.pointAmount);
				statusColor = getContext().getResources().getColor(
						R.color.text_important);
				break;
			case USE:
				descValue = getContext()
						.getString(R.string.item_history_reset_time);
				statusColor = getContext().getResources().getColor(
						R.color.text_emphasis);
				break;
			case OTHER:
				break;
			default:
				break;
			}

			// Formats as month/day with two digits each, so 5 March becomes "03/05"; the year is
			// not shown.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");

			date.setText(sdf.format(entry.createdAt));
			desc.setText(descValue);
			status.setText(statusLabels.get(entry.type.code));
			status.setTextColor(statusColor);

			return view;
		}
	}
}
