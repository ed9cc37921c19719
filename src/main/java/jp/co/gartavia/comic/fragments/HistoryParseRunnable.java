/*
 * Turns the history response body, a JSON array, into StorePointTransaction objects and shows them
 * in the fragment's list. Each element is bound through Jackson into a builder, added to the
 * fragment's shared transactions list, and the list is then reversed. A blank entry is appended
 * only when there is history, and a new adapter over that list is set on the listView. Any failure
 * is logged with a toast, and the finally step always leaves the progress state.
 */
package jp.co.gartavia.comic.fragments;

import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.Collections;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.dto.StorePointTransaction;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

final class HistoryParseRunnable implements Runnable {

    private final StoreHistoryResponseListener listener;
    private final String body;

    HistoryParseRunnable(StoreHistoryResponseListener listener, String body) {
        this.listener = listener;
        this.body = body;
    }

    @Override
    public final void run() {
        PointHistoryFragment2 fragment = listener.fragment;
        try {
            JSONArray historyArray = new JSONArray(body);
            int length = historyArray.length();
            ObjectMapper objectMapper = new ObjectMapper();
            // Date fields in each element are parsed with this pattern, e.g. "yyyy-MM-dd HH:mm:ss"
            // with a space between date and time.
            objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
            for (int i = 0; i < length; i++) {
                JSONObject obj = historyArray.getJSONObject(i);
                String tmp = obj.toString();
                // Each object is turned back into text so Jackson can read it into
                // StorePointTransaction.Builder, whose build() gives the entry.
                StorePointTransaction transaction = objectMapper.readValue(tmp, StorePointTransaction.Builder.class).build();
                fragment.transactions.add(transaction);
            }

            // Reverses the whole shared list, not just new entries; server order a, b, c shows as
            // c, b, a.
            Collections.reverse(fragment.transactions);

            if (!fragment.transactions.isEmpty()) {
                // 履歴の末尾に、説明文を追加します.
                fragment.transactions.add(new StorePointTransaction());
            }

            // The adapter wraps the fragment's own list, so the blank entry above becomes its last
            // position, which getView draws as the explanation row.
            PointHistoryFragment2.PointHistoryAdapter adapter = new PointHistoryFragment2.PointHistoryAdapter(fragment.getActivity(), fragment.transactions);
            fragment.listView.setAdapter(adapter);
        } catch (Throwable e) {
            Logger2.logError(e);
            if (fragment.getActivity() != null && fragment.getActivity().getResources() != null) {
                Toast.makeText(fragment.getActivity(), R.string.error_connection, Toast.LENGTH_SHORT).show();
            }
        } finally {
            // Runs after success and failure alike; with zero entries setViewState turns state 0
            // into the empty message.
            fragment.setViewState(0);
        }
    }
}
