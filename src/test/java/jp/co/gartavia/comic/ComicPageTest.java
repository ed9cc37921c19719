package jp.co.gartavia.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.function.BooleanSupplier;

import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.activities.PageViewerActivity;
import jp.co.gartavia.comic.activities.VolumeDownloadOverlayActivity;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.content.VolumeDownloadService;
import jp.co.gartavia.comic.download.DownloadHelper;
import jp.co.gartavia.comic.download.UnpackService;
import jp.co.gartavia.comic.fragments.LastPageFragment;
import jp.co.gartavia.comic.fragments.VolumeListFragment;
import jp.co.raltato.comic.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A8 comic page, A9 download and unpack a volume, A10 read it: comic 101 "Star Harbor" of the stand-in catalog. */
@RunWith(RobolectricTestRunner.class)
public class ComicPageTest extends ServerTestBase {
    private Application app;
    private MainActivity main;
    private VolumeListFragment page;

    @Before
    public void openComicPage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // DownloadHelper keeps the first DownloadManager it sees; each test has a new application
        java.lang.reflect.Field helper = DownloadHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        // pages are stored encrypted with the device id
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.CreateVolumeList(101);
        idleUntil(() -> (page = find(VolumeListFragment.class)) != null && page.getView() != null
                && ((ListView) page.getView().findViewById(R.id.list_volume)).getAdapter() != null);
    }

    @Test
    public void comicPage() throws Exception {
        assertEquals("Star Harbor", ((TextView) page.getView().findViewById(R.id.text_title)).getText().toString());
        ListView list = page.getView().findViewById(R.id.list_volume);
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        page.getView().findViewById(R.id.comic_description).performClick();
        page.getView().findViewById(R.id.icon_web_open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("comic_description"));
        Fragment browser = main.getSupportFragmentManager().findFragmentByTag("browser");
        assertEquals(101L, browser.getArguments().getLong("extra_comic_id"));

        page.getView().findViewById(R.id.part_share_btn).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("Star Harbor", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getString(R.string.share_link_url) + "star-harbor"));
    }

    @Test
    public void downloadVolumeAndUnpack() throws Exception {
        Intent viewer = download(2, 10102L);
        assertEquals(PageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(10102L, viewer.getLongExtra("volume_id", 0));
    }

    @Test
    public void readVolume() throws Exception {
        PageViewerActivity reader = Robolectric.buildActivity(PageViewerActivity.class, download(1, 10101L)).setup().get();
        idleUntil(() -> false, 500);
        ViewPager pager = reader.findViewById(R.id.view_pager);
        // three pages and the last page; direction 1 reads right to left, so it opens at the highest index
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        assertEquals(0x100, ComicContentManager.getVolumeState(reader, 10101) & 0x100);

        pager.setCurrentItem(0, false);
        idleUntil(() -> false, 300);
        assertTrue(reader.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LastPageFragment));
        assertEquals(0x200, ComicContentManager.getVolumeState(reader, 10101) & 0x200);
        assertEquals(-1L, new Preferences(reader).getLong(R.string.pref_key_application_last_comic, 0L));
    }

    /** Taps a volume row (stored volumes live on between tests, hence one per test), runs the download as DownloadManager would, unpacks; returns the viewer intent. */
    private Intent download(int row, long volumeId) throws Exception {
        ListView list = page.getView().findViewById(R.id.list_volume);
        list.performItemClick(list.getChildAt(row), row, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(volumeId, open.getLongExtra("volume_id", 0));
        VolumeDownloadOverlayActivity overlay = Robolectric.buildActivity(VolumeDownloadOverlayActivity.class, open).setup().get();
        Robolectric.buildService(VolumeDownloadService.class, service(VolumeDownloadService.class)).create().startCommand(0, 1);

        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        String url = shadowOf(request).getUri().toString();
        // a later download names the previous comic in the query (static comicMasterId)
        assertTrue(url, url.startsWith("https://api.comic-reader.example/comic-lists/" + volumeId + "/download"));
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("service-media-id", "4")));
        assertTrue(AppStart.deliverDownloads(app));
        Robolectric.buildService(UnpackService.class, service(UnpackService.class)).create().startCommand(0, 1);
        idleUntil(overlay::isFinishing);
        return shadowOf(overlay).getNextStartedActivity();
    }

    private Intent service(Class<?> type) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        idleUntil(done, 10_000);
    }

    private static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
