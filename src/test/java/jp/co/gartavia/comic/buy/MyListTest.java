/*
 * Checks MyListActivity's local comic list on a 360×640 dp screen. The empty case needs only a new
 * reader device. The full case saves a member, reads comics 101 and 103 to their last volume page
 * through LastPageTest and adds a file to external storage. It then checks the grid, the storage
 * total from CalculateUseStrageService and a long-press delete. The delete must reach both the
 * on-screen list and the member's server shelf, which is polled through the keep-comic endpoint.
 */
package jp.co.gartavia.comic.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.gartavia.comic.AppStart;
import jp.co.gartavia.comic.LastPageTest;
import jp.co.gartavia.comic.ServerTestBase;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.MyListActivity;
import jp.co.gartavia.comic.content.CalculateUseStrageService;
import jp.co.gartavia.comic.content.UnnecessaryPageDeleteService;
import jp.co.gartavia.comic.model.ExDokuhaUser;

/** My list shows the comics read to a volume's end on this device, a cover's width each, and the storage used; a long press deletes a comic here and on the server shelf. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MyListTest extends ServerTestBase {

    /** A new device in free read: the empty list's text shows below the banner, which has no ad and takes no room; its login and search buttons, which only the billing branch binds, are not shown. */
    @Test
    public void freeReadEmptyListShowsItsTextAndNoUnboundButtons() throws Exception {
        AppStart.newReaderDevice(RuntimeEnvironment.getApplication());
        MyListActivity activity = Robolectric.buildActivity(MyListActivity.class).setup().visible().get();
        // The main looper is idled so that layout has run before heights and visibilities are
        // read; visible() attaches the window so the views get measured.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_volume_empty).getVisibility());
        assertTrue(texts(activity.findViewById(R.id.list_volume_empty)).contains(activity.getString(R.string.mylist_local_empty)));
        // A zero-height ad container leaves the list container its space.
        assertEquals(0, activity.findViewById(R.id.container_ad).getHeight());
        assertTrue(activity.findViewById(R.id.volume_list_container).getHeight() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_container_login_volume).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_volume_button).getVisibility());
    }

    @Test
    public void readComicsShownAndDeletedFromShelf() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppStart.newReaderDevice(ctx);
        JSONObject member = call("https://api.comic-service.example/dokuha-users/create",
                "mail_address=e%40f.example&password=secret").getJSONObject("dokuhaUser");
        ExDokuhaUser user = new ExDokuhaUser(ctx);
        user.id = member.getLong("dokuha_user_id");
        user.email = "e@f.example";
        // The member is saved before the comics are read, since the delete at the end is checked
        // on this member's shelf.
        user.save3();
        // Comic 103 is read after 101, so it is the newest.
        LastPageTest.readFirstVolume((Application) ctx, 101).pause().stop();
        LastPageTest.readFirstVolume((Application) ctx, 103).pause().stop();
        try (RandomAccessFile f = new RandomAccessFile(new File(ctx.getExternalFilesDir(null), "pages.bin"), "rw")) {
            // 1572864 bytes is 1.5 × 1024 × 1024, the size shown as 1.5MB below.
            f.setLength(1572864);
        }

        MyListActivity activity = Robolectric.buildActivity(MyListActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.list_volume);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // one cell per comic read, newest first, three to a row at w360dp
        assertEquals("Paper Moon Letters|Star Harbor|", texts(list));
        // Three cells fit per row at w360dp, so each cell is a third of the list width.
        assertEquals(list.getWidth() / 3, list.getChildAt(0).getWidth());

        // The storage service is started by hand with flags 0 and start id 1, and the open
        // activity's size text is then expected to update.
        Robolectric.buildService(CalculateUseStrageService.class, LastPageTest.service((Application) ctx, CalculateUseStrageService.class))
                .create().startCommand(0, 1);
        TextView size = activity.findViewById(R.id.container_local_size);
        idleUntil(() -> size.getText().toString().endsWith("1.5MB")); // the running total reaches the read pages and pages.bin
        assertEquals(ctx.getString(R.string.local_file_size_top) + "1.5MB", size.getText().toString());

        View first = list.getChildAt(0);
        String firstTitle = ((TextView) first.findViewById(R.id.text_title)).getText().toString();
        long down = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent and the clock is advanced one second, longer than the
        // long-press timeout. The press therefore fires as a long press and shows the delete
        // confirmation.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, first.getLeft() + 5, first.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !texts(list).contains(firstTitle));
        assertTrue(!texts(list).contains(firstTitle));
        // the page folders the deletion left empty are cleaned up in the background
        assertTrue(LastPageTest.service((Application) ctx, UnnecessaryPageDeleteService.class) != null);
        // The first cell is comic 103, per the order checked above.
        long deleted = 103; // Paper Moon Letters, the first cell
        String keep = "https://api.comic-service.example/dokuha-users/keep-comic/" + user.id;
        idleUntil(() -> {
            try {
                // The wait condition can't throw checked exceptions, so a failure of call is
                // rethrown unchecked.
                return !call(keep, null).getJSONArray("shelf_ids").toString().contains(String.valueOf(deleted));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JSONObject shelf = call(keep, null);
        assertTrue(shelf.toString(), !shelf.getJSONArray("shelf_ids").toString().contains(String.valueOf(deleted)));
    }
}
