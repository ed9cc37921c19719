/*
 * Shows an ad player full screen. It reads a serialized AdConfiguration, a PLAY_MORE flag and a
 * broadcast identifier from the launching intent, and adjusts the configuration. It then builds a
 * black root FrameLayout holding an AdView driven by a new FullscreenManager. PLAY_MORE chooses
 * between two modes: replay mode has no skip delay and shows a close button, while normal mode
 * shows link text. onDestroy releases the manager.
 */
package com.nordelin.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class FullscreenActivity extends Activity {

    private FullscreenManager mFullscreenManager;
    private AdView mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);


        // The platform requires this call before setContentView and throws if content has already
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();

        // 後続処理に必要な変数を準備
        AdConfiguration adConfiguration = (AdConfiguration) intent.getSerializableExtra("AD_CONFIGURATION");
        // The AD_CONFIGURATION extra is required; without it the cast yields null and this line
        // throws NullPointerException. Fullscreen is switched off and sound on no matter what the
        // sender set, before the manager sees the configuration.
        adConfiguration.getVastAd().setFullscreenEnabled(false);
        adConfiguration.getPlacementInfo().setSoundEnabled(true);
        boolean isMore = intent.getBooleanExtra("PLAY_MORE", false);
        if (isMore) {
            // In PLAY_MORE mode the skip offset is forced to 0.
            adConfiguration.getPlacementInfo().setSkipOffset(0);
        }
        // Defaults to -1 when the sender gave no identifier.
        long broadcastIdentifier = intent.getLongExtra(Const.ADMANAGER_BROADCAST_IDENTIFIER_KEY, -1);

        // プレイヤをaddするlayoutを生成
        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.BLACK);
        setContentView(rootLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The last argument is true only in normal mode, when PLAY_MORE is false.
        mFullscreenManager = new FullscreenManager(this, adConfiguration, broadcastIdentifier, !isMore);
        mPlayer = new AdView(mFullscreenManager, this);
        rootLayout.addView(mPlayer);
        if (isMore) {
            mPlayer.setCloseButtonHidden(false);
            mPlayer.showCloseButton();
        } else {
            mPlayer.setLinkTextHidden(false);
            mPlayer.showLinkText();
        }
    }

    @Override
    protected void onDestroy() {
        // The manager is destroyed before the superclass finishes tearing down the activity.
        mFullscreenManager.destroy();
        super.onDestroy();
    }

}
