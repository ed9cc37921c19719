/*
 * Parses the point-history response on the UI thread into PointTransaction objects and appends
 * them to the fragment's shared transactions list. It then installs a PointHistoryAdapter over
 * that list on the fragment's list view. Jackson binds each array element through
 * PointTransaction.Builder after the element is re-serialized to a string. Any failure is logged
 * and reported with a connection-error toast. The finally block always ends loading through
 * showState(0), which falls back to the empty view if the list stayed empty.
 */
package jp.co.gartavia.comic.fragments;

import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.dto.PointTransaction;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

final class HistoryParseTask implements Runnable {
    final HistoryResponseListener listener;
    final String json;

    HistoryParseTask(HistoryResponseListener listener, String json) {
        this.listener = listener;
        this.json = json;
    }

    @Override public void run() {
        try {
            final JSONObject rootObject = new JSONObject(json);
            // Expects a top-level object with a "history" array; if the key is missing, this
            // throws and control goes to the catch.
            final JSONArray historyArray = rootObject.getJSONArray("history");

            final int itemCount = historyArray.length();
            final ObjectMapper mapper = new ObjectMapper();
            // Date fields in each entry must use the yyyy-MM-dd HH:mm:ss form, or readValue
            // throws.
            mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
            for (int i = 0; i < itemCount; i++) {
                final JSONObject obj = historyArray.getJSONObject(i);
                final String ticket = obj.toString();

                final PointTransaction transaction = mapper
                        .readValue(ticket, PointTransaction.Builder.class).build();

                // Entries are appended as they parse, so entries before a failing element stay in
                // the list even though the adapter is then never set.
                listener.fragment.transactions.add(transaction);
                Logger2.d("+ mPointTransactions add:" + transaction.toString());
            }

            // An extra empty entry backs the footer row of the list.
            if (!listener.fragment.transactions.isEmpty()) {
                listener.fragment.transactions.add(new PointTransaction());
            }

            listener.fragment.listView
                    .setAdapter(new PointHistoryFragment.PointHistoryAdapter(listener.fragment.getActivity(), listener.fragment.transactions));
        } catch (Throwable th) {
            Logger2.logException(th);

            if (listener.fragment.getActivity() != null && listener.fragment.getActivity().getResources() != null) {
                Toast.makeText(listener.fragment.getActivity(), R.string.error_connection, Toast.LENGTH_SHORT).show();
            }
        } finally {
            listener.fragment.showState(0);
        }
    }

}
