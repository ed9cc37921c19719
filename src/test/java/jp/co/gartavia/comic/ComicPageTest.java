/*
 * Robolectric tests, on the server setup of ServerTestBase, for the page of comic 101. They cover
 * its volume list and the dialogs and screens opened from it, downloading, unpacking and reading a
 * volume, how the pager places ad pages, how a streamed page's scrambled blocks are put back, and
 * the reading-session timer. openComicPage prepares the device, shows the comic's volume list in
 * MainActivity and idles until the list has an adapter, leaving the fragment in page for the
 * tests. download() is the path two tests share: tap a volume row, run the download service,
 * deliver the DownloadManager result, run the unpack and return the viewer intent.
 */
package jp.co.gartavia.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.activities.PageViewerActivity;
import jp.co.gartavia.comic.activities.VolumeDownloadOverlayActivity;
import jp.co.gartavia.comic.adapter.ComicPagerAdapter;
import jp.co.gartavia.comic.billing.SessionTimer;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.content.VolumeDownloadService;
import jp.co.gartavia.comic.download.UnpackService;
import jp.co.gartavia.comic.fragments.LastPageFragment;
import jp.co.gartavia.comic.fragments.PageViewerFragment;
import jp.co.gartavia.comic.fragments.TabTestBase;
import jp.co.gartavia.comic.fragments.VolumeListFragment;
import jp.co.gartavia.comic.fragments.amazongiftcode.ComicDescriptionDialog;
import jp.co.gartavia.comic.model.dto.ComicPageList;
import jp.co.raltato.comic.util.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The comic page; download and unpack a volume, then read it: comic 101 "Star Harbor" of the stand-in catalog. */
@RunWith(RobolectricTestRunner.class)
public class ComicPageTest extends ServerTestBase {
    private Application app;
    private MainActivity main;
    private VolumeListFragment page;

    @Before
    public void openComicPage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.newReaderDevice(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.CreateVolumeList(101);
        AppStart.host(app, main, new java.util.HashSet<>()); // the system runs the comic's info and ad refresh the page waits for
        // page is assigned inside the condition as a side effect; the loop ends only once the
        // fragment exists, has a view and its list has an adapter.
        idleUntil(() -> (page = TabTestBase.find(main, VolumeListFragment.class)) != null && page.getView() != null
                && ((ListView) page.getView().findViewById(R.id.list_volume)).getAdapter() != null);
    }

    @Test
    public void comicPage() throws Exception {
        assertEquals("Star Harbor", ((TextView) page.getView().findViewById(R.id.text_title)).getText().toString());
        // the refresh services ran first: the comic's info (ComicInfoUpdateService), its ads, then the page's own request
        assertTrue(String.join("\n", servers.received).matches("(?s).*/comic-masters/101\n.*r=ad%2Fcomic&comic_master_id=101.*\n[^\n]*/comic-masters/101(\n.*)?"));
        ListView list = page.getView().findViewById(R.id.list_volume);
        // Header and footer rows are subtracted, leaving the comic's three volumes.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // The description opens first; its web icon then opens the browser fragment.
        page.getView().findViewById(R.id.comic_description).performClick();
        page.getView().findViewById(R.id.icon_web_open).performClick();
        // Runs pending main-looper work, including the fragment transactions the taps queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("comic_description"));
        // re-created by the system through the empty constructor (rotation, restore): it closes
        new ComicDescriptionDialog().show(main.getSupportFragmentManager(), "restored");
        shadowOf(Looper.getMainLooper()).idle();
        // Shown after being made through the empty constructor, it removes itself, so no fragment
        // remains under that tag.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("restored"));
        Fragment browser = main.getSupportFragmentManager().findFragmentByTag("browser");
        // The browser receives the comic ID as a long argument.
        assertEquals(101L, browser.getArguments().getLong("extra_comic_id"));

        page.getView().findViewById(R.id.part_share_btn).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("Star Harbor", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getString(R.string.share_link_url) + "star-harbor"));
        assertEquals(0xFF, ((ColorDrawable) page.getView().getBackground()).getAlpha()); // opaque over a page below

        // the footer's settings, help, account import and about open over the page; Back closes each back to it
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        for (int button : new int[] {R.id.btn_setting_setting, R.id.btn_setting_help, R.id.btn_setting_item_setting, R.id.btn_setting_about}) {
            // Fragment count before the tap, which Back must restore exactly.
            int before = main.getSupportFragmentManager().getFragments().size();
            footer.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.content_list);
            // Each screen is placed in the content_list container, over the page.
            assertEquals(R.id.content_list, ((View) screen.getView().getParent()).getId());
            // Back goes straight to the activity's onKeyDown.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(screen.isAdded());
            assertEquals(before, main.getSupportFragmentManager().getFragments().size());
            // The page is resumed again once each screen closes.
            assertTrue(page.isResumed());
        }
    }

    @Test
    public void downloadVolumeAndUnpack() throws Exception {
        // Row 2 holds volume 10102; readVolume uses row 1, because stored volumes outlive a test.
        Intent viewer = download(2, 10102L);
        assertEquals(PageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(10102L, viewer.getLongExtra("volume_id", 0));
    }

    /** Each page shows once: a purchased volume has no ad pages; 13 streamed pages with an ad after every 4 all show. */
    @Test
    public void pagerShowsEveryPageOnce() {
        ComicPagerAdapter purchased = new ComicPagerAdapter(main.getSupportFragmentManager());
        purchased.appendPages(Arrays.asList(0L, 1L, 2L), 0);
        // A purchased volume keeps its page IDs as given, with no ad placeholders.
        assertEquals(Arrays.asList(0L, 1L, 2L), purchased.pageIds);

        ComicPageList streamed = new ComicPageList.Builder().build();
        streamed.mPageNum = 13;
        ComicPagerAdapter withAds = new ComicPagerAdapter(main.getSupportFragmentManager());
        withAds.setPageList(streamed, 5);
        // The 13 pages come in runs of four, with -1 after each full run: 0-3, -1, 4-7, -1, 8-11,
        // -1, 12. That gives 16 entries and no ad after the short last run.
        assertEquals(Arrays.asList(0L, 1L, 2L, 3L, -1L, 4L, 5L, 6L, 7L, -1L, 8L, 9L, 10L, 11L, -1L, 12L), withAds.pageIds);
    }

    @Test
    public void readVolume() throws Exception {
        PageViewerActivity reader = Robolectric.buildActivity(PageViewerActivity.class, download(1, 10101L)).setup().get();
        // The condition never holds, so this only lets queued work run for the budget of 500.
        idleUntil(() -> false, 500);
        ViewPager pager = reader.findViewById(R.id.view_pager);
        // three pages and the last page; direction 1 reads right to left, so it opens at the highest index
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the first page in right-to-left order, which the label below shows as "1 /
        // 4".
        assertEquals(3, pager.getCurrentItem());
        assertEquals("1 / 4", ((TextView) reader.findViewById(R.id.text_seek_thumbnail)).getText().toString());
        // Opening the volume sets bit 0x100 of its state.
        assertEquals(0x100, ComicContentManager.getVolumeState(reader, 10101) & 0x100);
        // the viewer decodes the page the unpack saved (encrypted); a failed decode shows the error toast
        idleUntil(() -> reader.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PageViewerFragment
                && f.getView() != null && f.getView().findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE));
        // The absence of this toast means the page decoded.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.error_out_of_memory)));

        // In right-to-left order, index 0 is the last page.
        pager.setCurrentItem(0, false);
        idleUntil(() -> false, 300);
        assertTrue(reader.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LastPageFragment));
        // Reaching the last page sets bit 0x200 of the volume state.
        assertEquals(0x200, ComicContentManager.getVolumeState(reader, 10101) & 0x200);
        // The last-comic preference then holds -1.
        assertEquals(-1L, new Preferences(reader).getLong(R.string.pref_key_application_last_comic, 0L));
    }

    /** A streamed page: its 2000-byte blocks arrive out of order and the page's recipe puts them back. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void streamedPageFollowsRecipe() throws Exception {
        // Random pixels keep PNG from compressing, so the file spans several 2000-byte blocks.
        Bitmap image = Bitmap.createBitmap(61, 47, Bitmap.Config.ARGB_8888);
        Random random = new Random(7);
        for (int i = 0; i < 61 * 47; i++) {
            // Alpha is forced to 0xFF because partly transparent pixels can change through
            // premultiplied storage and would not compare equal after decoding.
            image.setPixel(i % 61, i / 61, random.nextInt() | 0xFF000000);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // One block more than the whole blocks: an 8,700-byte PNG gives 4 + 1 = 5 blocks, 10,000
        // bytes in all; an exact multiple of 2000 still gains a trailing all-zero block.
        int blocks = png.size() / 2000 + 1;
        // Zero-pads the PNG to whole blocks.
        byte[] padded = Arrays.copyOf(png.toByteArray(), blocks * 2000);
        byte[] sent = new byte[padded.length];
        JSONArray recipe = new JSONArray();
        // Reverses the blocks; with 5 blocks, block 0 is sent in place 4 and block 4 in place 0,
        // and the recipe records each move.
        for (int k = 0; k < blocks; k++) { // block k is sent in place blocks-1-k
            System.arraycopy(padded, k * 2000, sent, (blocks - 1 - k) * 2000, 2000);
            recipe.put(new JSONObject().put("before", k).put("after", blocks - 1 - k));
        }
        // size carries the PNG's real length, shorter than the padded data that is sent.
        byte[] json = new JSONObject().put("decodeRecipes", recipe).put("size", png.size()).toString().getBytes();
        // Port 0 lets the system pick a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // The .json path returns the recipe; any other path returns the scrambled bytes.
            byte[] body = ex.getRequestURI().getPath().endsWith(".json") ? json : sent;
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/page2";
            Bundle args = new Bundle();
            args.putLong("volume_id", 10101L);
            args.putLong("page_id", 1);
            // The data URL ends in .bin and the recipe URL in .json, matching how the server
            // splits its replies.
            args.putString("sreaming", url + ".bin");
            args.putString("recipe", url + ".json");
            PageViewerFragment pageView = new PageViewerFragment();
            pageView.setArguments(args);
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // commitNow adds the fragment at once, so its view exists for the wait below.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pageView).commitNow();
            // The progress bar turning invisible marks the end of loading.
            idleUntil(() -> pageView.getView().findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);
            Bitmap page = ((BitmapDrawable) ((ImageView) pageView.getView().findViewById(R.id.image_content)).getDrawable()).getBitmap();
            assertEquals(61, page.getWidth());
            assertEquals(47, page.getHeight());
            // The right size and a sample pixel equal to the source show that the reassembled PNG
            // decoded.
            assertEquals(image.getPixel(30, 20), page.getPixel(30, 20));
        } finally {
            // The server stops in finally, even when an assertion fails.
            server.stop(0);
        }
    }

    /** The reading-session timer: ticks write the billed time left; a minute without movement stops it; the rest runs out. */
    @Test
    public void readingSessionTimer() throws Exception {
        List<String> events = new ArrayList<>();
        SessionTimer timer = new SessionTimer(app);
        timer.finishListener = record(events, "time up");
        timer.noMovementListener = record(events, "no movement");
        // Starts with 90,000 ms of billed time.
        timer.billingService.setCount(90_000);
        timer.start();
        // After 10 s about 80,000 ms remain; the range allows for where ticks fall.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int left = timer.billingService.getCount();
        assertTrue(String.valueOf(left), left > 79_000 && left <= 80_500);

        timer.resetNoMovementTimer(true); // a page turn: the minute starts again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 61 s after the reset, the no-movement listener has fired once and the timer has not
        // finished.
        assertEquals(List.of("no movement"), events);
        left = timer.billingService.getCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The count no longer changes once the timer has stopped.
        assertEquals(left, timer.billingService.getCount());

        // Restarted with about 19,000 ms left (90,000 less roughly 10,000 and 61,000 already
        // used), so 25 s is enough to run out and leave the count at 0.
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(List.of("no movement", "time up"), events);
        assertEquals(0, timer.billingService.getCount());
    }

    /**
     * Records the event only on finish; ticks are ignored.
     */
    private static SessionTimer.TimerListener record(List<String> events, String event) {
        return new SessionTimer.TimerListener() {
            @Override public void onFinish() { events.add(event); }
            @Override public void onTick(int millisLeft) { }
        };
    }

    /** Taps a volume row (stored volumes live on between tests, hence one per test), runs the download as DownloadManager would, unpacks; returns the viewer intent. */
    private Intent download(int row, long volumeId) throws Exception {
        ListView list = page.getView().findViewById(R.id.list_volume);
        // Tapping the row requests the download overlay, captured just below.
        list.performItemClick(list.getChildAt(row), row, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(volumeId, open.getLongExtra("volume_id", 0));
        VolumeDownloadOverlayActivity overlay = Robolectric.buildActivity(VolumeDownloadOverlayActivity.class, open).setup().get();
        // Runs the download service by hand with the intent LastPageTest.service builds.
        Robolectric.buildService(VolumeDownloadService.class, LastPageTest.service(app, VolumeDownloadService.class)).create().startCommand(0, 1);
        assertEquals(1, ComicContentManager.getDownloadState(app, volumeId)); // download state: downloading

        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first request queued with DownloadManager.
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        String url = shadowOf(request).getUri().toString();
        // a later download names the previous comic in the query (static comicMasterId)
        assertTrue(url, url.startsWith("https://api.comic-reader.example/comic-lists/" + volumeId + "/download"));
        // The request carries the service-media-id header with the value "4".
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("service-media-id", "4")));
        assertTrue(AppStart.deliverDownloads(app));
        // After delivery, the unpack service runs with its own intent.
        Robolectric.buildService(UnpackService.class, LastPageTest.service(app, UnpackService.class)).create().startCommand(0, 1);
        // The overlay finishes once unpacking is done, having started the viewer.
        idleUntil(overlay::isFinishing);
        assertEquals(32, ComicContentManager.getDownloadState(app, volumeId)); // unpacked, streaming pref on (default)
        return shadowOf(overlay).getNextStartedActivity();
    }
}
