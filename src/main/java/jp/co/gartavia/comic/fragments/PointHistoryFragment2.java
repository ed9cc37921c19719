/*
 * Shows a user's point history as a list under a title header. onActivityCreated binds the list,
 * empty text and progress views, then loads the stored user: with one it requests the history
 * directly, without one it creates an account first and CreateUserListener requests the history
 * after. Both paths deliver success to historyListener and end in helper runnables that fill
 * transactions, set the adapter on listView and call setViewState. These package-level fields are
 * shared with those helpers, so setViewState needs the views bound in onActivityCreated first.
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

import androidx.fragment.app.ListFragment;

import com.android.volley.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.model.client.StoreUserClient;
import jp.co.gartavia.comic.model.dto.StorePointTransaction;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.NumberFormatter;

public class PointHistoryFragment2 extends ListFragment {

    /**
     * Filled by HistoryParseRunnable, then reversed and ended with a blank entry; the adapter is
     * built directly over this list.
     */
    List<StorePointTransaction> transactions = new ArrayList<>();
    /**
     * Bound in onActivityCreated; the helper runnables read it to set the adapter and visibility.
     */
    ListView listView;
    private TextView emptyTextView;
    private ProgressBar progressBar;

    /**
     * Used both here and by CreateUserListener, so history from either path goes through the same
     * response handler.
     */
    Response.Listener<String> historyListener = new StoreHistoryResponseListener(this);

    // 0: list, 1: progress, 2: empty message. An empty list shows the empty message instead of the list.
    void setViewState(int state) {
        // E.g. a parse that yields no entries calls setViewState(0), which lands here and becomes
        // state 2.
        if (state == 0 && (transactions == null || transactions.isEmpty())) {
            state = 2;
        }
        switch (state) {
            case 0:
                listView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            case 2:
                listView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case 1:
                listView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            // Any other value leaves all three visibilities unchanged.
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = getListView();
        // Inflated without a parent; its text is then replaced with the point history title.
        ViewGroup header = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_list_fragment, null);
        TextView headerTextView = (TextView) header.findViewById(R.id.view_header_text);
        headerTextView.setText(R.string.point_history_title);

        // The header comes before the adapter's rows, so it scrolls with the list.
        listView.addHeaderView(header);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_point_history, null);
        // Paints the root white whatever the layout's own background is.
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found here, after onCreateView, so no setViewState call may come before this
        // method.
        emptyTextView = (TextView) getView().findViewById(android.R.id.empty);
        listView = (ListView) getView().findViewById(android.R.id.list);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);

        // A stored user skips account creation; otherwise CreateUserListener gets the new id and
        // then requests the history itself.
        StoreUser storeUser = StoreUser.load(getActivity());
        StoreUserClient client = new StoreUserClient();
        if (storeUser != null) {
            StoreUserClient.getHistory(getActivity(), storeUser, historyListener, new StoreHistoryErrorListener(this));
        } else {
            // This error listener gets only the activity and an empty string, not this fragment,
            // so it has no way to call setViewState.
            StoreUserClient.createUser2(getActivity() , new CreateUserListener(this),
                    ErrorListeners.errorListenerWithToast(getActivity(), ""));
        }
        // Set after the requests start; their callbacks come later and replace the spinner with
        // the list or the empty message.
        setViewState(1);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Draws each transaction as a row with date, description and a signed, colored point amount,
     * and draws the final position as the explanation row.
     */
    final static class PointHistoryAdapter extends ArrayAdapter<StorePointTransaction> {

        public PointHistoryAdapter(Context context, List<StorePointTransaction> transactions) {
            super(context, 0, transactions);
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            Logger2.v("+ getView(" + position + ", View , ViewGroup)");
            View rowView = convertView;
            if (rowView == null) {
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_point_history, null);
            }

            // Shading follows position parity: 0, 2, 4 use the even color; 1, 3, 5 use the odd
            // one.
            rowView.setBackgroundColor(position % 2 == 0 ? getContext().getResources().getColor(R.color.bg_history_even_row) :
                    getContext().getResources().getColor(R.color.bg_history_odd_row));

            ViewGroup viewExplanation = (ViewGroup) rowView.findViewById(R.id.text_explanation);
            ViewGroup vgContent = (ViewGroup) rowView.findViewById(R.id.vg_content);

            // The last position is always the explanation row, matching the blank entry
            // HistoryParseRunnable adds; it returns before reading any fields.
            if (position == getCount() - 1) {
                // 説明文を埋め込むレイアウト.
                viewExplanation.setVisibility(View.VISIBLE);
                vgContent.setVisibility(View.GONE);
                return rowView;
            } else {
                // 通常の履歴メッセージを埋め込むレイアウト.
                viewExplanation.setVisibility(View.GONE);
                vgContent.setVisibility(View.VISIBLE);
            }

            TextView textDate = (TextView) rowView.findViewById(R.id.text_date);
            TextView textDescription = (TextView) rowView.findViewById(R.id.text_description);

            TextView textAction = (TextView) rowView.findViewById(R.id.text_action);

            StorePointTransaction transaction = getItem(position);
            int color = Color.BLACK;
            StringBuffer actionSB = new StringBuffer();
            // E.g. an ADD of 1200 points shows "+", NumberFormatter's form of 1200 and the unit
            // string in the important color; types other than ADD and DELETE leave the text empty
            // and black.
            switch (transaction.mOperationType) {
                case ADD:
                    // 付与時の色と文言にする.
                    color = getContext().getResources().getColor(R.color.text_important);

                    actionSB.append("+");
                    actionSB.append(NumberFormatter.format(transaction.mPoint));
                    actionSB.append(getContext().getString(R.string.point_unit));
                    break;

                case DELETE:
                    // 消費時の色と文言にする.
                    color = getContext().getResources().getColor(R.color.text_emphasis);

                    actionSB.append("-");
                    actionSB.append(NumberFormatter.format(transaction.mPoint));
                    actionSB.append(getContext().getString(R.string.point_unit));
                    break;

                default:
                    break;
            }
            Logger2.v("+ transaction.mCreateDate:" + transaction.mCreateDate);
            // Shows month and day only, as two digits each with a slash.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
            textDate.setText(sdf.format(transaction.mCreateDate));
            textDescription.setText(transaction.mOperationDetail);
            textAction.setText(actionSB.toString());
            textAction.setTextColor(color);

            return rowView;
        }
    }
}
