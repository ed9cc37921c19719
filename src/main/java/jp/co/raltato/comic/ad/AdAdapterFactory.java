/*
 * Declares how callers obtain ad adapters: created by ad kind, by kind plus list number, or by
 * network, with configuration lookups that return AdAdapter2 or InterstitialAdapter.
 */
package jp.co.raltato.comic.ad;

import jp.co.raltato.comic.ad.adapter.AdAdapter;
import jp.co.raltato.comic.ad.adapter.AdAdapter2;
import jp.co.raltato.comic.ad.adapter.InterstitialAdapter;

public interface AdAdapterFactory {

    AdAdapter createAdapter(AdKind kind);
    AdAdapter createAdapter(AdKind kind, int listNo);
    AdAdapter createAdapter(AdTypes.AdNetwork network);

    AdAdapter2 getKindConfig(AdKind kind);
    AdAdapter2 getKindConfig(AdKind kind, int listNo);
    AdAdapter2 getNetworkSettings(AdTypes.AdNetwork network);

    InterstitialAdapter getKindConfig(AdTypes.AdNetwork network);
    InterstitialAdapter getDefaultConfig();

}
