/*
 * Builds one tab view per entry of the tab name array and returns the views keyed by tab ID. Names
 * and IDs come from either the regular or the ex arrays. The color arrays are shared by both modes
 * and read at the same index, so each must have at least as many entries as the name array. Each
 * view is tagged with its index and passed to the caller's binder before it is stored.
 */
package jp.co.gartavia.comic.factory;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.gartavia.comic.R;

/**
 * タブビュービルダー
 */
public final class TabViewBuilder {

    private Activity activity;
    private Context appContext;

    public interface TabBinder {
        void bind(View rootView, String tabId);
    }

    public TabViewBuilder(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }

    /**
     * タブ用のView要素を生成
     * @return タブIDをキーにしたViewのマップ
     */
    public Map<String,View> buildTabViews(boolean isForexTab, TabBinder binder) {

        Resources resources = appContext.getResources();
        Map<String, View> tabViews = new HashMap<String, View>();

        String[] names = resources.getStringArray(isForexTab ? R.array.ex_tab_names : R.array.tab_names);
        String[] ids = resources.getStringArray(isForexTab ? R.array.ex_tab_ids : R.array.tab_ids);
        String[] urls = resources.getStringArray(R.array.tab_urls);
        String[] bgColors = resources.getStringArray(R.array.tab_colors);
        String[] textColors  = resources.getStringArray(R.array.tab_textColors);

        View view;
        for(int i = 0; i < names.length; i++) {
            String name = names[i];
            String id = ids[i];
            String colorStr = bgColors[i];
            String textColorStr = textColors[i];

            if(isForexTab){
				// In ex mode each tab gets an equal share of the display width, e.g. a width of
				// 1080 pixels with two names gives 540 per tab. Integer division drops any
				// remainder.
				view =	LayoutInflater.from(appContext).inflate(R.layout.menu_ex_tab, null);

				Display disp = activity.getWindowManager().getDefaultDisplay();

				Point point = new Point();
				disp.getSize(point);

				view.setLayoutParams(new LinearLayout.LayoutParams(point.x / names.length, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				View ex_tab_line = view.findViewById(R.id.ex_tab_line);
				
				ex_tab_line.setLayoutParams(new LinearLayout.LayoutParams(point.x / names.length, (int)activity.getResources().getDimension(R.dimen.tab_line_height)));
				
				ImageView iconImageView = (ImageView) view.findViewById(R.id.label_icon);

				// Only the first two ex tabs get an icon; any later tab keeps whatever its layout
				// defines.
				switch (i) {
				case 0:
					iconImageView.setImageResource(R.drawable.ico_jeneral);
					break;
					
				case 1:
					iconImageView.setImageResource(R.drawable.ico_adult);
					break;

				default:
					break;
				}
			}else{
				view =	LayoutInflater.from(appContext).inflate(R.layout.menu_tab, null);
			}

			TextView label = (TextView) view.findViewById(R.id.label_name);
			label.setText(name);

			// The color is parsed in both modes, so an invalid color string throws even for ex
			// tabs, which never apply it.
			int color = Color.parseColor(colorStr);

			if(!isForexTab){
				view.setBackgroundColor(color);
				label.setTextColor(Color.parseColor(textColorStr));
			}

			// クリック判定用にタブ番号をタグに設定
			view.setTag(i);
			binder.bind(view, id);

			// If two entries share an ID, the later view replaces the earlier one in the map.
			tabViews.put(id, view);
        }

        return tabViews;
    }
}
