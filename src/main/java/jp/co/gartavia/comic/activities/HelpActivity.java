/*
 * Help screen that hosts a list of help topics. The activity adds HelpListFragment into the
 * content view on first creation. The fragment adds a header in onViewCreated, then in
 * onActivityCreated builds a MenuNavigator and a MenuFilter before loading items, since
 * loadHelpItems needs the filter. Tapped labels go to the navigator, and the list is rebuilt after
 * a logout or after an OK result for request code 1.
 */
package jp.co.gartavia.comic.activities;

import android.app.Activity;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.navigation.MenuFilter;
import jp.co.gartavia.comic.navigation.MenuNavigator;

/**
 * ヘルプ一覧のActivity
 */
public class HelpActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.help);
        // Skipped on recreation because the fragment manager restores the fragment that was
        // already added.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            Fragment f = Fragment.instantiate(this, HelpListFragment.class.getName(), args);
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().add(android.R.id.content, f, null).commit();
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

    /**
     * ヘルプ一覧表示フラグメント
     */
    public static class HelpListFragment extends ListFragment {
        private MenuNavigator selectionHandler;
        private MenuFilter helpLoader;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ListView listView = getListView();
            //ListFragmentの場合ここでラベルをつける。
            ViewGroup header = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_list_fragment, null);
            TextView viewHeaderText = header.findViewById(R.id.view_header_text);
            viewHeaderText.setText(R.string.help);


            // The header takes list position 0, which shifts every item position by one.
            listView.addHeaderView(header);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // Paints the list's root view white.
            int color = getResources().getColor(android.R.color.white);
            view.setBackgroundColor(color);
            return view;
        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            selectionHandler = new MenuNavigator((AppCompatActivity) getActivity());
            // Request code 1 is the value onActivityResult checks before reloading.
            selectionHandler.requestCode = 1;
            selectionHandler.fragment = this;
            selectionHandler.logoutListener = new MenuNavigator.LogoutListener() {
                @Override
                public final void onLogout() {
                    // A logout can change which items are available, so the list is rebuilt.
                    HelpListFragment.this.loadHelpItems();
                }
            };
            helpLoader = new MenuFilter(getActivity());
            loadHelpItems();
        }

        private void loadHelpItems() {
            String[] categoryTitles = getResources().getStringArray(R.array.help_fragment);
            // Copied into a resizable ArrayList, because a list from Arrays.asList cannot grow or
            // shrink and this same list object is then passed to the filter and to the adapter.
            ArrayList<String> availableList = new ArrayList<>(Arrays.asList(categoryTitles));
            helpLoader.removeUnavailableItems(availableList);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_1, availableList);
            setListAdapter(adapter);
        }

        @Override
        public final void onListItemClick(ListView listView, View view, int position, long id) {
            super.onListItemClick(listView, view, position, id);
            // Asking the ListView rather than the adapter maps the position past the header to the
            // right label.
            String item = (String) listView.getItemAtPosition(position);
            selectionHandler.handleMenuItem(item);
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    loadHelpItems();
                }
                // Any result for request code 1 stops here; only other request codes reach the
                // superclass.
                return;
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
