package jp.co.raltato.comic.ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.co.gartavia.comic.MiscTestBase;
import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.ad.AdAdapterFactory;
import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.AdTypes;
import jp.co.raltato.comic.util.Logger2;

/**
 * The banner and native movie of ad network 7 / FIVE, as the app's factory hands them out, load their ad
 * from the stand-in ad host, play it, redirect on a tap in full screen and close.
 */
@RunWith(RobolectricTestRunner.class)
public class FiveAdTest extends MiscTestBase {

	private final List<Boolean> results = new ArrayList<>();
	private final AdCallback callback = new AdCallback() {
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

	@Test
	public void bannerAndNativeMovie() throws Exception {
		// The stand-in player: the media file plays for 1 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Logger2.enabled = true;
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		activity.setContentView(page);
		// The test host adds windows as not app-visible; a device shows them.
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		AdAdapterFactory factory = (AdAdapterFactory) activity.getApplication();

		ViewGroup banner = (ViewGroup) factory.createAdapter(AdKind.BANNER, 7).createView(activity, "", callback);
		page.addView(banner);
		assertTrue(advanceUntil(() -> logged("AdFive onFiveAdLoad")));
		assertEquals(List.of(true), results);
		showSurfaces(banner);
		assertTrue(advanceUntil(() -> logged("AdFive onFiveAdStart()")));
		// The sound setting is on (its default), so the ad plays with sound.
		assertEquals(1f, players.get(players.size() - 1).getLeftVolume(), 0f);
		assertTrue(advanceUntil(() -> beacon("impression", "FIVE_APP_ID")));
		assertTrue(beacon("load", "FIVE_APP_ID"));

		// A tap opens the full-screen view; a tap on its video redirects, its close button closes the ad.
		banner.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog fullScreen = ShadowDialog.getLatestDialog();
		assertTrue(fullScreen.isShowing());
		ArrayList<View> close = new ArrayList<>();
		fullScreen.getWindow().getDecorView().findViewsWithText(close, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		((View) close.get(0).getParent()).performClick();
		assertTrue(advanceUntil(() -> logged("AdFive onFiveAdClick()")));
		Intent redirect = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, redirect.getAction());
		assertEquals("ads.tormeren.example", redirect.getData().getHost());
		assertEquals("redirect", redirect.getData().getQueryParameter("t"));
		close.get(0).performClick();
		assertTrue(logged("AdFive onFiveAdClose()"));
		assertFalse(fullScreen.isShowing());

		AdAdapter2 movie = factory.getNetworkSettings(AdTypes.AdNetwork.FIVE);
		movie.init(activity, "slot-1");
		ViewGroup nativeContainer = (ViewGroup) movie.createView(activity, "slot-1", callback);
		page.addView(nativeContainer);
		assertTrue(advanceUntil(() -> results.equals(List.of(true, true))));
		assertEquals(1, ((ViewGroup) nativeContainer.findViewById(R.id.container_native_ad)).getChildCount());
		showSurfaces(nativeContainer);
		assertTrue(advanceUntil(() -> beacon("impression", "slot-1")));
		// Each slot plays the media file its seed names.
		assertTrue(servers.received.contains("GET ads.tormeren.example/movie.wav") && servers.received.contains("GET ads.tormeren.example/slot-1.wav"));
		// The banner's close beacon went out with the next flush.
		assertTrue(beacon("close", "FIVE_APP_ID"));
	}

	/** A slot the ad host has no ad for gets no fill, and without the ad host the load fails: the native movie reports a failed load and adds no view. */
	@Test
	public void nativeMovieFailsForAnUnknownSlotAndWithoutTheAdHost() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (String slot : new String[] {"slot-9", "slot-1"}) {
			AdAdapter2 movie = ((AdAdapterFactory) activity.getApplication()).getNetworkSettings(AdTypes.AdNetwork.FIVE);
			movie.init(activity, slot);
			ViewGroup nativeContainer = (ViewGroup) movie.createView(activity, slot, callback);
			assertTrue(idleUntil(() -> !results.isEmpty()));
			assertEquals(List.of(false), results);
			assertEquals(0, ((ViewGroup) nativeContainer.findViewById(R.id.container_native_ad)).getChildCount());
			results.clear();
			servers.maintenance = "down";
		}
		assertTrue(servers.received.contains("GET ads.tormeren.example/ad?slot=slot-9"));
	}

	/** Advances the main looper's clock in 100 ms steps (the ad's ticker and the player run on it). */
	private static boolean advanceUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		return idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		});
	}

	/** The display hands each video view its surface (the test host draws nothing itself). */
	private static void showSurfaces(View view) {
		if (view instanceof TextureView) {
			((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				showSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static boolean logged(String message) {
		return ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.VERBOSE && l.msg.equals(message));
	}

	private boolean beacon(String type, String slot) {
		synchronized (servers.received) {
			return servers.received.stream().anyMatch(r -> r.startsWith("GET ads.tormeren.example/beacon?t=" + type + "&")
					&& r.contains("&s=" + slot + "&"));
		}
	}
}
