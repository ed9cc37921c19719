/*
 * Supplies the ActiveAndroid database setup and the tab fragment factory for concrete app classes.
 * BaseApplication.onCreate calls configureDatabase before it builds the Volley queue and before it
 * runs HttpCache.deleteAllCache, so the HttpCache table registered here is ready by then.
 */
package jp.co.gartavia.comic.activities;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;

import jp.co.gartavia.comic.factory.FragmentProvider;
import jp.co.gartavia.comic.factory.TabFragmentFactory;
import jp.co.gartavia.comic.model.dto.Author;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.HttpCache;

/**
 * ActiveAndroid対応アプリケーションの共通処理。
 *
 */
public abstract class ActiveApplication extends ComicApplication {
    public FragmentProvider createFragmentProvider() {
        return new TabFragmentFactory(isFreeReadEnabled());
    }

    /**
     * Final, so every subclass shares this database file, version and model list.
     */
    @Override
    protected final void configureDatabase() {
        Configuration.Builder builder = new Configuration.Builder(getBaseContext());
        builder.setDatabaseName("comic_neo.db");
        builder.setDatabaseVersion(10);
        builder.addModelClasses(ComicInfo.class, Author.class, HttpCache.class);
        ActiveAndroid.initialize(builder.create());
    }
}
