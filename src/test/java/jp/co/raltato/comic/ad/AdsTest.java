package jp.co.raltato.comic.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGListener;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.gartavia.comic.AppStart;
import jp.co.gartavia.comic.MiscTestBase;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.activities.PageViewerActivity;
import jp.co.gartavia.comic.fragments.CategoryListFragment;
import jp.co.gartavia.comic.fragments.TabTestBase;
import jp.co.gartavia.comic.fragments.VolumeListFragment;
import jp.co.gartavia.comic.model.dto.AdInfoDatabase;
import jp.co.gartavia.comic.model.dto.ComicAdInfo;
import jp.co.gartavia.comic.model.dto.ComicAdInfos;
import jp.co.privonia.gnadsdk.banner.BannerView;
import jp.co.raltato.comic.util.Preferences;

/** The main screen's ad areas follow the server's ad settings (network per position, fallback); ad taps are tracked. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends MiscTestBase {

	@Test
	@Config(application = TabTestBase.CatalogApp.class)
	public void topAreaDrawsTheServersNetworkAndDropsItOnFailure() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new Preferences(app).putBoolean(R.string.pref_key_launch_daily_loging, false);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup();
		// The launch screen fetches the ad settings; here they arrive before the main screen is built.
		assertTrue(idleUntil(() -> AdInfoDatabase.with(app).GetComicAdInfos()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

		// TOP_HOME_LIST_TOP holds one AdGeneration entry (MIDDLE_BANNER); the stand-in network has no ad, so
		// the entry is dropped, no other candidate is left and the area hides.
		View header = main.findViewById(R.id.grid_comics);
		assertTrue(idleUntil(() -> header.findViewById(R.id.container_ad) != null
				&& header.findViewById(R.id.container_ad).getVisibility() == View.GONE));
		assertEquals(0, ((ViewGroup) header.findViewById(R.id.container_ad)).getChildCount());
		// TOP_HOME_LIST_MIDDLE holds the GN entry: the GN banner of the app's zone id fills from the stand-in (zone 4)
		ViewGroup middle = header.findViewById(R.id.container_ad_rectangle_area);
		assertEquals(View.VISIBLE, middle.getVisibility());
		assertTrue(idleUntil(() -> middle.getChildAt(0) instanceof BannerView && shadowOf((WebView) ((BannerView) middle.getChildAt(0))
				.getChildAt(0)).getLastLoadDataWithBaseURL() != null));
		assertTrue(shadowOf((WebView) ((BannerView) middle.getChildAt(0)).getChildAt(0)).getLastLoadDataWithBaseURL().data.contains("GN zone 4"));

		// The footer (TOP_FOOTER_BANNER, AdGeneration) has no ad either: back from a list it takes no room, the tab shows.
		main.findViewById(R.id.more_ranking_comics).performClick();
		assertTrue(idleUntil(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CategoryListFragment && f.isResumed())));
		main.onBackPressed();
		assertTrue(idleUntil(() -> ((View) main.findViewById(R.id.container_main).getParent()).getHeight() > 0));
	}

	/** A reader's footer ad (READER_FOOTER of the ad settings) is tapped: the route API receives event/adTapped. */
	@Test
	public void readerAdTapIsTracked() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppStart.newReaderDevice(app);
		Preferences prefs = new Preferences(app);
		prefs.putBoolean(R.string.pref_key_launch_daily_loging, false);
		prefs.putBoolean(R.string.pref_key_viewer_totorial, false);
		MainActivity main = launchMain().get();
		main.CreateVolumeList(105);
		AppStart.host(app, main, new HashSet<>()); // the comic's info and ad refresh the page waits for
		ListView[] volumes = new ListView[1];
		assertTrue(idleUntil(() -> main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof VolumeListFragment && f.getView() != null)
				.map(f -> volumes[0] = f.getView().findViewById(R.id.list_volume))
				.anyMatch(l -> l.getAdapter() != null)));
		ListView list = volumes[0];
		list.performItemClick(list.getChildAt(1), 1, 0);
		// download, unpack, open the reader as the system would
		Activity reader = AppStart.host(app, main, new HashSet<>());
		assertTrue(String.valueOf(reader), reader instanceof PageViewerActivity);

		ADG banner = (ADG) ((ViewGroup) reader.findViewById(R.id.container_ad_background).findViewById(R.id.container_ad)).getChildAt(0);
		assertEquals("stub-reader", banner.locationId);
		// the stand-in network has no ad to tap: the test reports the tap as the SDK does
		Field listener = ADG.class.getDeclaredField("listener");
		listener.setAccessible(true);
		((ADGListener) listener.get(banner)).onOpenUrl();
		assertTrue(idleUntil(() -> servers.received.stream().anyMatch(r -> r.contains("r=event%2FadTapped")
				&& r.contains("comic_master_id=105") && r.contains("volume=10501") && r.contains("spotId=stub-reader"))));
	}

	/** The draw by weight never picks an entry of weight 0 when another has weight. */
	@Test
	public void weightedDrawSkipsZeroWeight() {
		ComicAdInfo none = new ComicAdInfo();
		ComicAdInfo some = new ComicAdInfo();
		some.mRate = 5;
		for (int i = 0; i < 20; i++) {
			assertEquals(some, AdInfoDatabase.with(RuntimeEnvironment.getApplication()).GetLotteryKind(List.of(none, some), true));
		}
	}

	/** Two entries of a position or kind, both of weight 0, give no ad instead of a crash. */
	@Test
	public void drawOfOnlyZeroWeightsGivesNoAd() {
		ComicAdInfos infos = new ComicAdInfos();
		for (int i = 0; i < 2; i++) {
			ComicAdInfo info = new ComicAdInfo();
			info.mPosition = AdTypes.AdPosition.TOP_FOOTER_BANNER;
			info.mKind = AdTypes.AdFormat.NATIVE_BANNER;
			infos.adInfos.add(info);
		}
		AdInfoDatabase database = new AdInfoDatabase(RuntimeEnvironment.getApplication());
		database.SetComicAdInfos(infos);
		assertNull(database.GetComicAdInfo(AdTypes.AdPosition.TOP_FOOTER_BANNER));
		assertNull(database.GetComicAdInfo(AdTypes.AdFormat.NATIVE_BANNER));
	}
}
