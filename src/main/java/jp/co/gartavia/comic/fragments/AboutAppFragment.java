/*
 * Builds an about screen with a text block and a list of entries taken from a string array
 * resource. Any match of a configured pattern in the text links to one fixed URL. Tapping an entry
 * compares its label with several string resources and then shows an author dialog, shows a
 * licence page in a WebView dialog, opens a store URL or an agreement URL in an outside viewer, or
 * opens HouseAdActivity with a URL and a title. The labels are loaded in onCreate, before
 * onCreateView fills the list.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.HouseAdActivity;

public class AboutAppFragment extends Fragment implements OnItemClickListener {

    /**
     * Labels for the list, in resource order. onCreateView iterates over this array, so it must be
     * filled in onCreate first.
     */
    private String[] aboutItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        aboutItems = getResources().getStringArray(R.array.about_app_list);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        int layoutId = R.layout.about_app;
        // With a null parent, the layout params declared on the root of about_app are not resolved
        // against the container.
        view = inflater.inflate(layoutId, null);

        TextView infoText = (TextView) view.findViewById(R.id.text_infomation);
        // The resource text is compiled as a regular expression, so any regex metacharacters in it
        // act as pattern syntax, not as literal text.
        Pattern pattern = Pattern.compile(getString(R.string.link_company_text));
        final String url = getString(R.string.link_company_url);
        // Every match links to the company URL regardless of the matched text
        Linkify.addLinks(infoText, pattern, url, null, new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher match, String text) {
                return url;
            }
        });

        ListView listAbout = (ListView) view.findViewById(R.id.list_about);
        // The adapter starts empty and gets items in array order, so list position n shows array
        // element n.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_1);
        for (String aboutItem : aboutItems) {
            adapter.add(aboutItem);
        }
        listAbout.setAdapter(adapter);
        listAbout.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Branches are chosen by the label text, not by position. A label that equals none of the
        // five strings does nothing, and of two equal labels only the first matching branch runs.
        String item = (String)parent.getItemAtPosition(position);
        if (item.equals(getString(R.string.about_author))) {
            // The two profile strings are joined with no separator, so any spacing has to be
            // inside the resources.
            String message = getString(R.string.author_profile) + getString(R.string.author_profile_additional);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.about_author);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else if (item.equals(getString(R.string.open_source_software))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.open_source_software);

            // A new WebView is made for each tap and loads the licence page bundled in the app's
            // assets.
            WebView view2 = new WebView(getActivity());
            view2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            view2.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            view2.loadUrl("file:///android_asset/licences.html");
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setView(view2);
            builder.show();
        } else if (item.equals(getString(R.string.write_review))) {
            String url = getString(R.string.google_play_url);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // If no app can handle the store URL, the exception is only logged and the tap has no
            // visible effect.
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (item.equals(getString(R.string.billing_terms))) {
            // Opens an in-app screen, passing the agreement URL and the entry's label as its
            // title.
            Intent i = new Intent(getActivity(), HouseAdActivity.class);
            i.putExtra(HouseAdActivity.EXTRA_URL, getString(R.string.url_agreement));
            i.putExtra(HouseAdActivity.EXTRA_TITLE, getString(R.string.billing_terms));
            startActivity(i);
        } else if (item.equals(getString(R.string.billing_terms2))) {
            // This agreement URL opens in whichever outside app handles it, not in
            // HouseAdActivity.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.url_agreement2)));
            startActivity(intent);
        }
    }

}
