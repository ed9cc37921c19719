/*
 * Declares the concrete implementation behind each client and factory interface that the listed
 * activities, services, fragments and NoticeManager receive by injection. Every provider builds a
 * new object on each call and none is scoped, so two injections of the same interface get separate
 * instances. The Class provider lets injectors pick the volume-list fragment type through the
 * VolumeListFragment name instead of referencing the class directly.
 */
package jp.co.gartavia.comic.activities;

import javax.inject.Named;

import dagger.Module;
import dagger.Provides;
import jp.co.gartavia.comic.ad.AdIdsFactory;
import jp.co.gartavia.comic.ad.AdInfoUpdateService;
import jp.co.gartavia.comic.ad.AppAdInfoUpdateService;
import jp.co.gartavia.comic.ad.DefaultAdIdsFactory;
import jp.co.gartavia.comic.content.ComicInfoUpdateService;
import jp.co.gartavia.comic.content.VolumeDownloadService;
import jp.co.gartavia.comic.factory.DefaultSlideMenuFactory;
import jp.co.gartavia.comic.factory.SlideMenuFactory;
import jp.co.gartavia.comic.fragments.AnticipateListFragment;
import jp.co.gartavia.comic.fragments.CategoryComicListFragment;
import jp.co.gartavia.comic.fragments.ComicCategoryFragment;
import jp.co.gartavia.comic.fragments.ComicPointFragment;
import jp.co.gartavia.comic.fragments.ComicSearchFragment;
import jp.co.gartavia.comic.fragments.ComicTopFragment;
import jp.co.gartavia.comic.fragments.LastPageFragment;
import jp.co.gartavia.comic.fragments.StoreListFragment;
import jp.co.gartavia.comic.fragments.VolumeListFragment;
import jp.co.gartavia.comic.model.client.AdClient;
import jp.co.gartavia.comic.model.client.ApiComicClient;
import jp.co.gartavia.comic.model.client.BannerClient;
import jp.co.gartavia.comic.model.client.CampaignClient;
import jp.co.gartavia.comic.model.client.ComicClient;
import jp.co.gartavia.comic.model.client.DefaultAdClient;
import jp.co.gartavia.comic.model.client.DefaultBannerClient;
import jp.co.gartavia.comic.model.client.DefaultCampaignClient;
import jp.co.gartavia.comic.model.client.DefaultNoticeClient;
import jp.co.gartavia.comic.model.client.NoticeClient;
import jp.co.gartavia.comic.model.client.VersionClient;
import jp.co.gartavia.comic.model.client.VersionClientImpl;
import jp.co.raltato.comic.util.NoticeManager;

/**
 * アプリケーションの依存性定義。The annotation processor is not run: AppModule$$ModuleAdapter
 * holds the same injects and bindings by hand, so both must be changed together.
 */
@Module(injects = {
        MainActivity.class, SearchListActivity.class, VolumeListActivity.class,
        CategoryListActivity.class, PageViewerActivity.class,
        AdInfoUpdateService.class, AppAdInfoUpdateService.class,
        ComicInfoUpdateService.class, VolumeDownloadService.class,
        AnticipateListFragment.class, CategoryComicListFragment.class, ComicCategoryFragment.class,
        ComicPointFragment.class, ComicSearchFragment.class, ComicTopFragment.class,
        LastPageFragment.class, StoreListFragment.class, NoticeManager.class
})
public final class AppModule {

    // Provider methods are package-private and AppModule$$ModuleAdapter calls them from the same
    // package, so moving either class breaks those calls.
    @Provides
    ComicClient provideComicClient() {
        return new ApiComicClient();
    }

    @Provides
    BannerClient provideBannerClient() {
        return new DefaultBannerClient();
    }

    @Provides
    AdClient provideAdClient() {
        return new DefaultAdClient();
    }

    @Provides
    AdIdsFactory provideAdIdsFactory() {
        return new DefaultAdIdsFactory();
    }

    @Provides
    CampaignClient provideCampaignClient() {
        return new DefaultCampaignClient();
    }

    @Provides
    NoticeClient provideNoticeClient() {
        return new DefaultNoticeClient();
    }

    @Provides
    VersionClient provideVersionClient() {
        return new VersionClientImpl();
    }

    @Provides
    SlideMenuFactory provideSlideMenuFactory() {
        return new DefaultSlideMenuFactory();
    }

    // The qualifier must match the name in the adapter's key string exactly; renaming one without
    // the other leaves the @Named request unresolved.
    @Provides
    @Named("VolumeListFragment")
    Class provideVolumeListFragmentClass() {
        // Returns the class object itself, so the injector receives a type to instantiate, not a
        // fragment.
        return VolumeListFragment.class;
    }
}
