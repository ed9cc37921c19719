/*
 * Supplies what the tab tests share on top of the server base class. It provides an app subclass
 * that turns the catalog tabs on, a loop that lets the main looper settle, fragment lookup by
 * type, and a tap on the search tab. Two names helpers turn a server JSON array or a shown item
 * list into lists of comic names, so the tests can compare expected and shown content with a
 * single assertEquals.
 */
package jp.co.gartavia.comic.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.ServerTestBase;
import jp.co.gartavia.comic.activities.CommentFreeApp;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ListableItem;

/** Shared setup of the tab tests: the stand-in servers, looper idling, server lists by name. */
public abstract class TabTestBase extends ServerTestBase {
    /** The app with its catalog tabs on (free read off, tab bar on), as the store flavour runs. */
    public static class CatalogApp extends CommentFreeApp {
        @Override
        public boolean isFreeReadEnabled() {
            return false;
        }

        @Override
        public boolean isBillingEnabled2() {
            return true;
        }
    }

    /** Lets posted work and short network round trips finish. */
    static void settle() throws InterruptedException {
        // Sixty rounds of idling the main looper with a 5 ms sleep give roughly 300 ms of wall
        // time, so background network threads can post their results and each idle runs what was
        // posted.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The first fragment of this type in the activity's fragment manager. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        // Only fragments currently in the manager are listed, so null means none of that type is
        // attached yet; subclasses of the type also match.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    /** Taps the search tab (さがす) of the main screen; returns its fragment once shown. */
    static ComicSearchFragment searchTab(MainActivity activity) throws InterruptedException {
        ViewGroup tabs = activity.findViewById(R.id.container_tab);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Tabs are matched by their label text, and every tab with a matching label is
            // clicked.
            if ("さがす".equals(((TextView) tabs.getChildAt(i).findViewById(R.id.label_name)).getText().toString())) {
                tabs.getChildAt(i).performClick();
            }
        }
        // Waits for the fragment's view as well, since callers read views from it straight away.
        idleUntil(() -> find(activity, ComicSearchFragment.class) != null && find(activity, ComicSearchFragment.class).getView() != null);
        return find(activity, ComicSearchFragment.class);
    }


    /**
     * Reads comic_name from each server entry in order; getString throws if an entry lacks that
     * key.
     */
    static List<String> names(JSONArray comics) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < comics.length(); i++) {
            out.add(comics.getJSONObject(i).getString("comic_name"));
        }
        return out;
    }

    static List<String> names(List<? extends ListableItem> items) {
        List<String> out = new ArrayList<>();
        for (ListableItem item : items) {
            // Each item is cast to Comic, so a list holding another ListableItem type throws
            // ClassCastException.
            out.add(((Comic) item).mComicName);
        }
        return out;
    }
}
