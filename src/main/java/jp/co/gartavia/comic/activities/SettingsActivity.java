/*
 * Shows a settings list. On first creation the activity adds a SettingsFragment to its content
 * view. The fragment shows the captions from the settings_fragment string array, minus those
 * MenuFilter removes, under a header row. Tapping a row passes its caption to
 * MenuNavigator.handleMenuItem. The list is rebuilt after the navigator reports a logout, and when
 * a result with request code 1 comes back with RESULT_OK. loadItems needs settingsStore, which is
 * created in onActivityCreated.
 */
package jp.co.gartavia.comic.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.navigation.MenuFilter;
import jp.co.gartavia.comic.navigation.MenuNavigator;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.settings);
        // A recreated activity gets its fragment back from saved state, so adding it again would
        // put a second copy on screen.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            Fragment f = Fragment.instantiate(this, SettingsFragment.class.getName(), args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, f, null).commit();

        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public static class SettingsFragment extends ListFragment {

        private MenuNavigator settingsAdapter;
        private MenuFilter settingsStore;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ListView listView = getListView();
            ViewGroup headerView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_list_fragment, null);
            TextView text = (TextView) headerView.findViewById(R.id.view_header_text);
            text.setText(R.string.settings);
            // onViewCreated runs before onActivityCreated, so the header is in place before
            // loadItems sets the adapter.
            listView.addHeaderView(headerView);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);
            // The list view's background is set to white.
            v.setBackgroundColor(getResources().getColor(android.R.color.white));
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            settingsAdapter = new MenuNavigator((AppCompatActivity) getActivity());
            // Matches case 1 in onActivityResult, so results of screens started by the navigator
            // reload the list.
            settingsAdapter.requestCode = 1;
            settingsAdapter.fragment = this;
            // Logging out can change which items MenuFilter allows, so the list is rebuilt.
            settingsAdapter.logoutListener = new MenuNavigator.LogoutListener() {

                @Override
                public final void onLogout() {
                    loadItems();
                }

            };
            settingsStore = new MenuFilter(getActivity());
            loadItems();
        }

        private void loadItems() {
            String[] viewItemCaptions = getResources().getStringArray(R.array.settings_fragment);
            // The captions are copied into an ArrayList because the list from Arrays.asList has a
            // fixed size, and removing from it would throw UnsupportedOperationException.
            ArrayList<String> dropItems = new ArrayList<String>(Arrays.asList(viewItemCaptions));

            settingsStore.removeUnavailableItems(dropItems);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    R.layout.simple_list_item_1, dropItems);
            setListAdapter(adapter);
        }

        @Override
        public final void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);

            // ListView.getItemAtPosition counts the header row, so a list position is mapped past
            // the header to the adapter's caption string.
            String action = (String) l.getItemAtPosition(position);
            settingsAdapter.handleMenuItem(action);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case 1:
                    if (resultCode == android.app.Activity.RESULT_OK) {
                        loadItems();
                    }
                    break;
                // Any other request code goes to the default ListFragment handling.
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

}
