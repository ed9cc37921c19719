/*
 * Sets the inherited titleId to the item settings title and useXml to 0. All behaviour comes from
 * AppSettingsActivity.
 */
package jp.co.gartavia.comic.activities;

import jp.co.gartavia.comic.R;

/**
 * アイテム設定画面 (R.xml.item_settings_preferences).
 */
public class ItemSettingsActivity extends AppSettingsActivity {

    public ItemSettingsActivity() {
        titleId = R.string.item_settings;
        useXml = 0;
    }
}
