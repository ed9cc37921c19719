/*
 * Shows a billing tutorial as an overlay. onCreate fills the description with the primary hours
 * taken from the application's billing state and wires the close button. On close, the checkbox
 * state is stored in preferences under AppState_key_billing_notified and the screen finishes. The
 * application must implement BillingHost for the cast below to succeed.
 */
package jp.co.gartavia.comic.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.model.AppPreferences;

/**
 * 課金に関するチュートリアルをオーバーレイ表示するActivity
 */
public class BillingTutorialOverlayActivity extends AppCompatActivity {

    private AppPreferences prefStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_tutorial);

        this.prefStore = new AppPreferences(this);

        final CheckBox checkBox = (CheckBox) findViewById(R.id.check_disabled);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = checkBox.isChecked();
                // commit() writes synchronously, so the flag is saved before finish() closes the
                // screen.
                prefStore.preferences.edit().putBoolean("AppState_key_billing_notified", checked).commit();
                finish();
            }
        });

        // ---------------------------------------------
        // コンテンツへの適用

        BillingHost app = (BillingHost) getApplication();

        // Copies the values from getPrimaryHours into a list so that TextUtils.join can format
        // them.
        List<Integer> characterIdList = new ArrayList<Integer>();
        for (int volumeID : app.getBillingState().getPrimaryHours()) {
            characterIdList.add(volumeID);
        }

        // For hours 9 and 21 the message is "9, 21". It is inserted into the billing_tutorial
        // string, which is then parsed as HTML so the resource can carry markup.
        String message = TextUtils.join(", ", characterIdList);
        ((TextView) findViewById(R.id.text_description)).setText(
                Html.fromHtml(getString(R.string.billing_tutorial, message)));

    }


}
