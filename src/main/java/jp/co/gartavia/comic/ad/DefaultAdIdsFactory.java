/*
 * Fills default AdGeneration spot ids from string resources for the banner, rectangle and
 * interstitial kinds. The comic ad update service uses it when no comic ads are stored.
 */
package jp.co.gartavia.comic.ad;

import android.content.Context;

import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.adapter.AdAdapter;
import jp.co.raltato.comic.ad.adapter.AdGenerationAdapter;

public final class DefaultAdIdsFactory implements AdIdsFactory {

    public DefaultAdIdsFactory() {
    }

    @Override
    public void initAdIds(Context context) {
        AdAdapter adapter = new AdGenerationAdapter();
        // Each load uses network type 2 with its kind's resource string, and all three go through
        // the same adapter instance.
        adapter.load(context, AdKind.BANNER.code, 2, context.getString(R.string.ad_adgeneration_default_banner_ad_id));
        adapter.load(context, AdKind.RECTANGLE.code, 2, context.getString(R.string.ad_adgeneration_default_dl_ad_id));
        adapter.load(context, AdKind.INTERSTITIAL.code, 2, context.getString(R.string.ad_adgeneration_default_interstitial_ad_id));
    }

    @Override
    public void resetAdIds() {
        // Only constructs an AdGenerationAdapter and keeps no reference to it, so any effect comes
        // from that constructor.
        new AdGenerationAdapter();
    }
}
