/*
 * Deletes cached search responses from the ActiveAndroid HttpCache table. It selects every row
 * whose request starts with the search API URL and deletes each one.
 */
package jp.co.gartavia.comic.model.cache;

import android.content.Context;

import com.activeandroid.query.Select;

import java.util.List;

import jp.co.gartavia.comic.model.dto.HttpCache;

/**
 * 検索結果のキャッシュ
 */
public final class SearchCache {

    /** 検索APIのURL */
    private static final String SEARCH_URL = "https://api.comic-reader.example/comic-masters/search";

    /**
     * The context is accepted but not kept.
     */
    public SearchCache(Context context) {
    }

    /**
     * キャッシュ済みの検索結果をすべて破棄します。
     */
    public void clear() {
        // LIKE with the URL plus "%" matches any request beginning with the search URL, so every
        // query string variant is selected.
        List<HttpCache> list = new Select().from(HttpCache.class)
                .where("request LIKE ?", SEARCH_URL + "%")
                .execute();
        for (HttpCache cache : list) {
            // Rows are deleted one at a time, each through its own delete call.
            cache.delete();
        }
    }
}
