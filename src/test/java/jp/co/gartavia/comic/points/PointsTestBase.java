package jp.co.gartavia.comic.points;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import jp.co.gartavia.comic.MiscTestBase;

/** The points/account jobs' tests: MiscTestBase's servers and posts, an idle that ends with one more idle, the texts on screen. */
public abstract class PointsTestBase extends MiscTestBase {

	/** Idles the main looper until the condition holds (or 10 s pass); returns the condition. */
	protected static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
		MiscTestBase.idleUntil(done);
		shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}

	/** The visible texts under v, joined with '|'. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
