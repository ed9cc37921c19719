/*
 * Pairs a view-creation callback with one implementation that inflates a notice row, fills its
 * text and attaches a caller-supplied listener to the close button.
 */
package jp.co.gartavia.comic.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.gartavia.comic.R;

public interface NoticeViews {

    public interface ViewCreator {
        View createView(LayoutInflater inflater);
    }

    public final class NoticeRowCreator implements NoticeViews.ViewCreator {
        Button closeButton;
        Context context;
        View.OnClickListener closeListener;

        public NoticeRowCreator(Context context, View.OnClickListener closeListener) {
            this.context = context;
            this.closeListener = closeListener;
        }

        @Override
        public View createView(LayoutInflater inflater) {
            // The row is inflated with no parent, so the layout params on the row layout's root
            // are ignored until the caller attaches the view.
            View view = inflater.inflate(R.layout.row_notice_list, null);
            TextView textView1 = (TextView) view
                    .findViewById(R.id.text_notice);
            textView1.setVisibility(View.VISIBLE);
            textView1.setText("お知らせお知らせお知らせ");

            // Each call overwrites this field, so it refers only to the button of the most
            // recently created row.
            this.closeButton = (Button) view.findViewById(R.id.btn_close);
            this.closeButton.setOnClickListener(closeListener);

            return view;
        }
    }
}
