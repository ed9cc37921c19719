/*
 * Builds and shows a review-request dialog with three rows: leave a review, later, and send an
 * improvement request. A tap dismisses the dialog and updates the review state preference. The
 * later row and the request row also store when to show the prompt next, pushed back one day for
 * each recorded postponement, up to two days. The constructor takes the purchase manager from the
 * application, which must implement BillingHost.
 */
package jp.co.gartavia.comic.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.ZendeskActivity;
import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.billing.dao.TicketDao;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

public final class ReviewDialog {
	Activity activity;
	private ReviewDialog(Activity activity) {
		this.activity = activity;
		// Throws ClassCastException if the application does not implement BillingHost.
		TicketDao purchaseManager = ((BillingHost) activity.getApplication()).getPurchaseManager();
		this.billing = purchaseManager;
	}

	public static ReviewDialog create(Activity activity) {
		return new ReviewDialog(activity);
	}

	private TicketDao billing;


	public final Dialog createDialog() {
		LayoutInflater inflater = this.activity.getLayoutInflater();
		ViewGroup dialogContent = (ViewGroup) inflater.inflate(R.layout.dialog_view_message_with_list, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(dialogContent);

		TextView titleView = (TextView) dialogContent.findViewById(R.id.txt_title);
		titleView.setText(R.string.review_dialog_title);// タイトル
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(20.0f);
		titleView.setTextColor(Color.BLACK);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);

		TextView mesView = (TextView) dialogContent.findViewById(R.id.txt_message);
		mesView.setText(R.string.review_dialog_mes);
		mesView.setGravity(Gravity.CENTER);
		mesView.setTextSize(14.0f);
		mesView.setTextColor(Color.BLACK);

		ListView listTextView = (ListView) dialogContent.findViewById(android.R.id.list);

		// Row order fixes the positions handled in the click listener below: 0 review, 1 later, 2
		// request.
		String[] string = new String[]{this.activity.getString(R.string.review_dialog_review), this.activity.getString(R.string.review_dialog_yet)
				, this.activity.getString(R.string.review_dialog_problem)};
		listTextView.setAdapter(new ArrayAdapter<String>(this.activity, R.layout.row_text_center, string) {
			@Override
			public final View getView(int position, View convertView, ViewGroup parent) {
				// Keeps the adapter's default row and only recolors its text, so each row uses
				// text_important.
				final TextView textView = (TextView) super.getView(position, convertView, parent);
				textView.setTextColor(activity.getResources().getColor(R.color.text_important));
				return textView;
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setOwnerActivity(activity);
		// Shown before the click listener is attached; the caller gets a dialog that is already
		// visible.
		dialog.show();
		listTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				dialog.dismiss();
				switch (position) {
					case 0:
						String appUrl = activity.getString(R.string.google_play_url);
						Uri url = Uri.parse(appUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, url);
						activity.startActivity(intent);
						Preferences preferences = new Preferences(activity);
						// State 3 marks a review as given; the later branches never change a 3, so
						// with it they only push the next date three days ahead.
						preferences.putInt(R.string.pref_key_review_state, 3);
						break;
					case 1:
						//あとで
						Preferences preferences2 = new Preferences(activity);
						int intReviewState = preferences2.getInt(R.string.pref_key_review_state, 0);
						// Counts postponements up to 2: a stored 0 becomes 1 and 1 becomes 2,
						// while 2 or more is kept as is.
						if (intReviewState < 2) {
							intReviewState += 1;
						}
						preferences2.putInt(R.string.pref_key_review_state, intReviewState);

						// 次回の投稿日時を求める
						Calendar nextCal = Calendar.getInstance();
						nextCal.setTime(new Date());
						// The state doubles as the delay in days: after a first postponement
						// (state 1) tapped at 2:00 pm, the next view is 2:00 pm the following day.
						nextCal.add(Calendar.DATE, intReviewState);
						Date nextDate = nextCal.getTime();
						// Stored as text in this pattern, using the device's default time zone.
						DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						preferences2.putString(R.string.pref_key_review_next_view, df.format(nextDate));
						Logger2.v("  df.format(nextDate):" + df.format(nextDate));

						break;
					case 2:
						// 改良の要望
						Intent intent2 = new Intent(activity, ZendeskActivity.class);
						activity.startActivity(intent2);
						Preferences preferences3 = new Preferences(activity);
						int intReviewState2 = preferences3.getInt(R.string.pref_key_review_state, 0);
						// Same capped postponement and next-view date as the later row, so asking
						// for improvements also delays the next prompt.
						if (intReviewState2 < 2) {
							intReviewState2 += 1;
						}
						preferences3.putInt(R.string.pref_key_review_state, intReviewState2);

						// 次回の投稿日時を求める
						Calendar nextCal2 = Calendar.getInstance();
						nextCal2.setTime(new Date());
						nextCal2.add(Calendar.DATE, intReviewState2);
						Date nextDate2 = nextCal2.getTime();
						DateFormat df2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						preferences3.putString(R.string.pref_key_review_next_view, df2.format(nextDate2));
						Logger2.v("  df.format(nextDate):" + df2.format(nextDate2));

						break;
				}
			}
		});
		return dialog;
	}
}
