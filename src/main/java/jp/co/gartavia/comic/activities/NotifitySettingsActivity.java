/*
 * Sets the inherited titleId to the notification settings title and useXml to 2. All behaviour
 * comes from AppSettingsActivity.
 */
package jp.co.gartavia.comic.activities;

import jp.co.gartavia.comic.R;

/**
 * 通知設定画面 (R.xml.notifity_settings_preferences).
 */
public class NotifitySettingsActivity extends AppSettingsActivity {

    public NotifitySettingsActivity() {
        titleId = R.string.notifity_settings;
        useXml = 2;
    }
}
