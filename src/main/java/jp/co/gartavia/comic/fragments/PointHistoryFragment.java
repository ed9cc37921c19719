/*
 * Lists the user's point transactions. onActivityCreated finds the list, empty and progress views,
 * builds a Point/transactionHistory URL from the stored user id and app info, and queues an
 * ApiRequest with HistoryResponseListener and HistoryErrorListener. It then shows the progress
 * state. Those listeners fill the package-visible transactions list, set the adapter on listView
 * and call showState from the UI thread, so all three members are shared with them.
 * PointHistoryAdapter renders each transaction as a date plus a colored signed point amount, and
 * it treats the final item as a footer.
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

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.gartavia.comic.model.client.PointStatusClient;
import jp.co.gartavia.comic.model.dto.PointTransaction;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.NumberFormatter;

public final class PointHistoryFragment extends ListFragment {
    /**
     * Package-visible so HistoryParseTask can set its adapter; it is null until onActivityCreated
     * runs.
     */
    ListView listView;

    /**
     * Filled by HistoryParseTask and handed directly to the adapter. After a non-empty parse, its
     * last element is the empty footer entry.
     */
    List<PointTransaction> transactions = new ArrayList<>();

    private ProgressBar progressBar;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain views with android.R.id.list, android.R.id.empty and
        // R.id.progress, which onActivityCreated looks up.
        return inflater.inflate(R.layout.fragment_point_history, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.emptyView = (TextView) getView().findViewById(android.R.id.empty);
        this.listView = (ListView) getView().findViewById(android.R.id.list);
        this.progressBar = (ProgressBar) getView().findViewById(R.id.progress);

        final DokuhaUser user = DokuhaUser.load(getActivity());
        new PointStatusClient();
        final FragmentActivity activity = getActivity();
        final HistoryResponseListener responseListener = new HistoryResponseListener(this);
        final HistoryErrorListener errorListener = new HistoryErrorListener(this);
        Logger2.i("+ transactionHistory(Context, DokuhaUser, Listener, ErrorListener)");
        // The stored user's id is sent as the dokuha_user_id query parameter, along with the app
        // info that addAppInfo adds for this activity.
        final String url = new ApiUrlBuilder((byte) 0).setRoute("Point/transactionHistory")
                .addParam("dokuha_user_id", user.id)
                .addAppInfo(activity).builder.toString();
        final ApiRequest request = new ApiRequest(activity, 0, url, responseListener, errorListener);
        ComicApplication.getRequestQueue().add(request);

        // Progress shows as soon as the request is queued. A listener later switches to the list
        // state or the empty state.
        showState(1);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    void showState(int state) {
        // A request for the list state with no transactions shows the empty view instead. After a
        // non-empty parse, the list holds at least one transaction plus the footer entry.
        if (state == 0 && (transactions == null || transactions.isEmpty())) {
            state = 2;
        }

        // State 0 shows the list, 1 the progress bar and 2 the empty view. Any other value leaves
        // every visibility unchanged.
        switch (state) {
            case 0:
                this.listView.setVisibility(View.VISIBLE);
                this.emptyView.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
                break;

            case 1:
                this.listView.setVisibility(View.GONE);
                this.emptyView.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.VISIBLE);
                break;

            case 2:
                this.listView.setVisibility(View.GONE);
                this.emptyView.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                break;
        }
    }

    static final class PointHistoryAdapter extends ArrayAdapter<PointTransaction> {
        /**
         * Resource id 0 is passed because getView inflates its own row layout instead of relying
         * on ArrayAdapter's default.
         */
        public PointHistoryAdapter(Context context, List<PointTransaction> objects) {
            super(context, 0, objects);
        }

        @SuppressLint("SimpleDateFormat")
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            Logger2.d("+ getView(" + position + ", View , ViewGroup)");
            if (convertView == null) {
                // Rows are reused through convertView, so each branch below sets the visibility of
                // both the footer and the content groups.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_point_history, null);
            }

            // Colors alternate by position: positions 0 and 2 get the even-row color, and 1 and 3
            // get the odd-row color.
            convertView.setBackgroundColor((position % 2 == 0) ? getContext().getResources().getColor(R.color.bg_history_even_row)
                    : getContext().getResources().getColor(R.color.bg_history_odd_row));

            final ViewGroup vgExplanationText = (ViewGroup) convertView.findViewById(R.id.text_explanation);
            final ViewGroup vgContent = (ViewGroup) convertView.findViewById(R.id.vg_content);

            // The last row is a footer that shows the explanation text instead of a transaction.
            if (position == getCount() - 1) {
                vgExplanationText.setVisibility(View.VISIBLE);
                vgContent.setVisibility(View.GONE);
            } else {
                vgExplanationText.setVisibility(View.GONE);
                vgContent.setVisibility(View.VISIBLE);

                final TextView textDate = (TextView) convertView.findViewById(R.id.text_date);
                final TextView textDescription = (TextView) convertView.findViewById(R.id.text_description);
                final TextView textAction = (TextView) convertView.findViewById(R.id.text_action);

                final PointTransaction transaction = getItem(position);

                int color = Color.BLACK;
                StringBuffer sb = new StringBuffer();
                // ADD shows a plus sign, the formatted point count and the point unit in the
                // text_important color. DELETE shows the same with a minus sign in text_emphasis.
                // Any other type leaves the action text empty and black.
                switch (transaction.mOperationType) {
                    case ADD:
                        color = getContext().getResources().getColor(R.color.text_important);
                        sb.append("+");
                        sb.append(NumberFormatter.format(transaction.mPoint));
                        sb.append(getContext().getString(R.string.point_unit));
                        break;

                    case DELETE:
                        color = getContext().getResources().getColor(R.color.text_emphasis);
                        sb.append("-");
                        sb.append(NumberFormatter.format(transaction.mPoint));
                        sb.append(getContext().getString(R.string.point_unit));
                        break;

                    default:
                        break;
                }

                // Only month and day are shown; a null mCreateDate would make format throw.
                final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
                textDate.setText(sdf.format(transaction.mCreateDate));
                textDescription.setText(transaction.mOperationDetail);
                textAction.setText(sb.toString());
                textAction.setTextColor(color);
            }

            return convertView;
        }

    }
}
