/*
 * Drives a full read of volume 1 of a comic through the app's own screens and services, then
 * checks what the last page shows and where its next button leads. readFirstVolume chains the
 * volume list, the download overlay, VolumeDownloadService, the delivered downloads and
 * UnpackService into an open PageViewerActivity. service picks each started service's intent out
 * of the application's queue. The test relies on the stub servers from ServerTestBase both to
 * serve the comic data and to record the lastPage event, and on AppStart preparing the device
 * before any screen is built.
 */
package jp.co.gartavia.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static jp.co.gartavia.comic.fragments.TabTestBase.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.activities.PageViewerActivity;
import jp.co.gartavia.comic.activities.VolumeDownloadOverlayActivity;
import jp.co.gartavia.comic.content.VolumeDownloadService;
import jp.co.gartavia.comic.download.UnpackService;
import jp.co.gartavia.comic.fragments.LastPageFragment;
import jp.co.gartavia.comic.fragments.VolumeListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The last page after volume 1 of comic 106 "River Song" (101 is ComicPageTest's; stored volumes outlive a test): title, read-together and new strips, next volume. */
@RunWith(RobolectricTestRunner.class)
public class LastPageTest extends MiscTestBase {

    @Test
    public void lastPageOffersNextVolumeAndOtherComics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs before readFirstVolume builds MainActivity, so every screen starts on the prepared
        // device.
        AppStart.newReaderDevice(app);
        ActivityController<PageViewerActivity> controller = readFirstVolume(app, 106);
        PageViewerActivity reader = controller.get();
        // A one-element array lets the lambda given to idleUntil store the fragment it finds,
        // since a lambda can only capture effectively final locals.
        LastPageFragment[] last = new LastPageFragment[1];
        // The fragment can be found before its view exists, so both are waited for. The event
        // request arrives over the network later, so it gets a wait of its own.
        idleUntil(() -> (last[0] = find(reader, LastPageFragment.class)) != null && last[0].getView() != null);
        idleUntil(() -> servers.received.stream().anyMatch(r -> r.contains("r=event%2FlastPage")));

        android.view.View v = last[0].getView();
        // the build reads in free-read mode, which titles the page with the comic's name key
        assertEquals("river-song", ((TextView) v.findViewById(R.id.text_title)).getText().toString());
        assertEquals("(c) Stub Studio", ((TextView) v.findViewById(R.id.text_dec)).getText().toString());
        // read together: the other Shojo comic; new: the three newest others
        assertEquals(1, ((RecyclerView) v.findViewById(R.id.grid_together_comics)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) v.findViewById(R.id.grid_new_comics)).getAdapter().getItemCount());
        // Checks that a recorded event carries this comic's id, not just that some lastPage event
        // was sent.
        assertTrue(servers.received.stream().anyMatch(r -> r.contains("r=event%2FlastPage") && r.contains("comic_master_id=106")));

        TextView next = v.findViewById(R.id.btn_next);
        assertEquals(app.getString(R.string.next_volume), next.getText().toString());
        // The click runs the button's listener; the intent it starts is read from the reader's
        // shadow and is not run.
        next.performClick();
        Intent nextVolume = shadowOf(reader).getNextStartedActivity();
        assertEquals(VolumeDownloadOverlayActivity.class.getName(), nextVolume.getComponent().getClassName());
        // The next volume is asked for by id in the volume_id extra; a missing extra would read as
        // 0 and fail here.
        assertEquals(10602L, nextVolume.getLongExtra("volume_id", 0));
        controller.pause().stop(); // the reader leaves the foreground (a flag other screens read)
    }

    /**
     * As a reader would: opens the comic's page, taps volume 1, downloads and unpacks it as DownloadManager and
     * the services would, opens the reader and turns to the end (right-to-left, so the last page is index 0).
     */
    public static ActivityController<PageViewerActivity> readFirstVolume(Application app, long comicId) throws Exception {
        // setup() runs create, start and resume, so the main screen is in the foreground before it
        // is asked for the comic's volume list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.CreateVolumeList(comicId);
        AppStart.host(app, main, new java.util.HashSet<>());
        VolumeListFragment[] page = new VolumeListFragment[1];
        // The adapter check waits until the volume list is filled, because a click before that
        // would find no rows.
        idleUntil(() -> (page[0] = find(main, VolumeListFragment.class)) != null && page[0].getView() != null
                && ((ListView) page[0].getView().findViewById(R.id.list_volume)).getAdapter() != null);

        ListView list = page[0].getView().findViewById(R.id.list_volume);
        // Position 1 is the row read as volume 1; the same index picks the child view, so the
        // click listener gets a matching view and position.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        VolumeDownloadOverlayActivity overlay = Robolectric.buildActivity(VolumeDownloadOverlayActivity.class, open).setup().get();
        // The download service is built from the intent the overlay started, found by service();
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(VolumeDownloadService.class, service(app, VolumeDownloadService.class)).create().startCommand(0, 1);
        // Unpacking is only started once deliverDownloads reports that downloads were delivered.
        assertTrue(AppStart.deliverDownloads(app));
        Robolectric.buildService(UnpackService.class, service(app, UnpackService.class)).create().startCommand(0, 1);
        // The overlay finishing marks the end of unpacking; the reader's intent is then taken from
        // the overlay's started activities.
        idleUntil(overlay::isFinishing);
        ActivityController<PageViewerActivity> reader = Robolectric.buildActivity(PageViewerActivity.class, shadowOf(overlay).getNextStartedActivity()).setup();
        ((ViewPager) reader.get().findViewById(R.id.view_pager)).setCurrentItem(0, false);
        return reader;
    }

    /** The next service of this type that the app started (the others it started before are passed over). */
    public static Intent service(Application app, Class<?> type) {
        // Each getNextStartedService call removes that intent from the queue, so intents of other
        // types are used up here and a later call for the same type finds the next match.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        // null when no queued service matches, which would leave a caller's buildService without
        // an intent.
        return null;
    }
}
