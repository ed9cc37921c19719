package jp.co.raltato.comic.ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.raltato.comic.ad.AdAdapterFactory;
import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.AdTypes;

/** S3: the Five banner and native movie, as the app's factory hands them out for network 7 / FIVE. */
@RunWith(RobolectricTestRunner.class)
public class FiveAdTest {

	@Test
	public void bannerAndNativeMovie() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdAdapterFactory factory = (AdAdapterFactory) activity.getApplication();
		List<Boolean> results = new ArrayList<>();
		AdCallback callback = new AdCallback() {
			@Override
			public void onAdLoadResult(boolean loaded) {
				results.add(loaded);
			}

			@Override
			public void onAdEvent() {
			}

			@Override
			public void onAdOpenUrl(String url) {
			}
		};

		AdAdapter banner = factory.createAdapter(AdKind.BANNER, 7);
		ViewGroup container = (ViewGroup) banner.createView(activity, "", callback);
		com.b.a.l five = (com.b.a.l) container.getChildAt(0);
		assertEquals("FIVE_APP_ID", five.slotId);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the banner's callbacks only log", results.isEmpty());

		AdAdapter2 movie = factory.getNetworkSettings(AdTypes.AdNetwork.FIVE);
		movie.init(activity, "slot-1");
		ViewGroup nativeContainer = (ViewGroup) movie.createView(activity, "slot-1", callback);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(false), results);
		assertEquals(0, ((ViewGroup) nativeContainer.findViewById(jp.co.gartavia.comic.R.id.container_native_ad)).getChildCount());
	}
}
