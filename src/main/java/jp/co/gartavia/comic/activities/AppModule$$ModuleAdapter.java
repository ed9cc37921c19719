/*
 * Supplies the Dagger 1 runtime with AppModule's metadata and bindings without reading its
 * annotations. The graph gets a module instance from newModule and passes it to getBindings, which
 * registers one ProvidesBinding per provider method under a string key. When a field in a listed
 * class asks for a key, the matching binding's get calls straight into that AppModule instance.
 * Every binding is marked not singleton, so each injection runs the provider method again.
 */
package jp.co.gartavia.comic.activities;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import jp.co.gartavia.comic.ad.AdIdsFactory;
import jp.co.gartavia.comic.factory.SlideMenuFactory;
import jp.co.gartavia.comic.model.client.AdClient;
import jp.co.gartavia.comic.model.client.BannerClient;
import jp.co.gartavia.comic.model.client.CampaignClient;
import jp.co.gartavia.comic.model.client.ComicClient;
import jp.co.gartavia.comic.model.client.NoticeClient;
import jp.co.gartavia.comic.model.client.VersionClient;

/**
 * Written by hand in the form Dagger's code generator gives (the processor is not run): the graph
 * loads this class by the name AppModule$$ModuleAdapter. INJECTS and the bindings must follow AppModule.
 */
public final class AppModule$$ModuleAdapter extends ModuleAdapter<AppModule> {
    /**
     * Keys are "members/" plus the fully qualified class name, the form the graph uses for
     * field-injection requests; they appear in the same order as AppModule's injects array.
     */
    private static final String[] INJECTS = {
        "members/jp.co.gartavia.comic.activities.MainActivity",
        "members/jp.co.gartavia.comic.activities.SearchListActivity",
        "members/jp.co.gartavia.comic.activities.VolumeListActivity",
        "members/jp.co.gartavia.comic.activities.CategoryListActivity",
        "members/jp.co.gartavia.comic.activities.PageViewerActivity",
        "members/jp.co.gartavia.comic.ad.AdInfoUpdateService",
        "members/jp.co.gartavia.comic.ad.AppAdInfoUpdateService",
        "members/jp.co.gartavia.comic.content.ComicInfoUpdateService",
        "members/jp.co.gartavia.comic.content.VolumeDownloadService",
        "members/jp.co.gartavia.comic.fragments.AnticipateListFragment",
        "members/jp.co.gartavia.comic.fragments.CategoryComicListFragment",
        "members/jp.co.gartavia.comic.fragments.ComicCategoryFragment",
        "members/jp.co.gartavia.comic.fragments.ComicPointFragment",
        "members/jp.co.gartavia.comic.fragments.ComicSearchFragment",
        "members/jp.co.gartavia.comic.fragments.ComicTopFragment",
        "members/jp.co.gartavia.comic.fragments.LastPageFragment",
        "members/jp.co.gartavia.comic.fragments.StoreListFragment",
        "members/jp.co.raltato.comic.util.NoticeManager",
    };
    /**
     * Empty because AppModule declares no static injections and includes no other modules.
     */
    private static final Class<?>[] STATIC_INJECTIONS = {};
    private static final Class<?>[] INCLUDES = {};

    /**
     * The super arguments are, in order: module class, injects, static injections, override flag,
     * includes, complete flag and library flag; complete means every dependency of the listed
     * classes must resolve inside the graph.
     */
    public AppModule$$ModuleAdapter() {
        // Not an override module, complete, not a library.
        super(AppModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
    }

    @Override
    public AppModule newModule() {
        // AppModule holds no fields, so any new instance behaves the same as any other.
        return new AppModule();
    }

    /**
     * Registers one binding per @Provides method of AppModule, under the same keys the inject
     * adapters request.
     */
    @Override
    public void getBindings(BindingsGroup bindings, AppModule module) {
        // Each key is the bound type's fully qualified name and equals the first argument of that
        // binding's constructor; a mismatch leaves the request and the binding under different
        // keys.
        bindings.contributeProvidesBinding("jp.co.gartavia.comic.model.client.ComicClient", new ProvideComicClientBinding(module));
        bindings.contributeProvidesBinding("jp.co.gartavia.comic.model.client.BannerClient", new ProvideBannerClientBinding(module));
        bindings.contributeProvidesBinding("jp.co.gartavia.comic.model.client.AdClient", new ProvideAdClientBinding(module));
        bindings.contributeProvidesBinding("jp.co.gartavia.comic.ad.AdIdsFactory", new ProvideAdIdsFactoryBinding(module));
        bindings.contributeProvidesBinding("jp.co.gartavia.comic.model.client.CampaignClient", new ProvideCampaignClientBinding(module));
        bindings.contributeProvidesBinding("jp.co.gartavia.comic.model.client.NoticeClient", new ProvideNoticeClientBinding(module));
        bindings.contributeProvidesBinding("jp.co.gartavia.comic.model.client.VersionClient", new ProvideVersionClientBinding(module));
        bindings.contributeProvidesBinding("jp.co.gartavia.comic.factory.SlideMenuFactory", new ProvideSlideMenuFactoryBinding(module));
        // A qualified key puts the annotation text before the slash, so only a Class request
        // marked @Named("VolumeListFragment") resolves here; a plain Class request does not.
        bindings.contributeProvidesBinding("@javax.inject.Named(value=VolumeListFragment)/java.lang.Class", new ProvideVolumeListFragmentClassBinding(module));
    }

    /**
     * Each nested binding keeps the module it was built with and forwards get to one provider
     * method; the last two constructor arguments record the module class and method name.
     */
    public static final class ProvideComicClientBinding extends ProvidesBinding<ComicClient> {
        private final AppModule module;

        public ProvideComicClientBinding(AppModule module) {
            // false marks the binding as not singleton, so the runtime calls get, and thus creates
            // a new ApiComicClient, on every injection.
            super("jp.co.gartavia.comic.model.client.ComicClient", false, "jp.co.gartavia.comic.activities.AppModule", "provideComicClient");
            this.module = module;
        }

        @Override
        public ComicClient get() {
            return module.provideComicClient();
        }
    }

    public static final class ProvideBannerClientBinding extends ProvidesBinding<BannerClient> {
        private final AppModule module;

        public ProvideBannerClientBinding(AppModule module) {
            super("jp.co.gartavia.comic.model.client.BannerClient", false, "jp.co.gartavia.comic.activities.AppModule", "provideBannerClient");
            this.module = module;
        }

        @Override
        public BannerClient get() {
            return module.provideBannerClient();
        }
    }

    public static final class ProvideAdClientBinding extends ProvidesBinding<AdClient> {
        private final AppModule module;

        public ProvideAdClientBinding(AppModule module) {
            super("jp.co.gartavia.comic.model.client.AdClient", false, "jp.co.gartavia.comic.activities.AppModule", "provideAdClient");
            this.module = module;
        }

        @Override
        public AdClient get() {
            return module.provideAdClient();
        }
    }

    public static final class ProvideAdIdsFactoryBinding extends ProvidesBinding<AdIdsFactory> {
        private final AppModule module;

        public ProvideAdIdsFactoryBinding(AppModule module) {
            super("jp.co.gartavia.comic.ad.AdIdsFactory", false, "jp.co.gartavia.comic.activities.AppModule", "provideAdIdsFactory");
            this.module = module;
        }

        @Override
        public AdIdsFactory get() {
            return module.provideAdIdsFactory();
        }
    }

    public static final class ProvideCampaignClientBinding extends ProvidesBinding<CampaignClient> {
        private final AppModule module;

        public ProvideCampaignClientBinding(AppModule module) {
            super("jp.co.gartavia.comic.model.client.CampaignClient", false, "jp.co.gartavia.comic.activities.AppModule", "provideCampaignClient");
            this.module = module;
        }

        @Override
        public CampaignClient get() {
            return module.provideCampaignClient();
        }
    }

    public static final class ProvideNoticeClientBinding extends ProvidesBinding<NoticeClient> {
        private final AppModule module;

        public ProvideNoticeClientBinding(AppModule module) {
            super("jp.co.gartavia.comic.model.client.NoticeClient", false, "jp.co.gartavia.comic.activities.AppModule", "provideNoticeClient");
            this.module = module;
        }

        @Override
        public NoticeClient get() {
            return module.provideNoticeClient();
        }
    }

    public static final class ProvideVersionClientBinding extends ProvidesBinding<VersionClient> {
        private final AppModule module;

        public ProvideVersionClientBinding(AppModule module) {
            super("jp.co.gartavia.comic.model.client.VersionClient", false, "jp.co.gartavia.comic.activities.AppModule", "provideVersionClient");
            this.module = module;
        }

        @Override
        public VersionClient get() {
            return module.provideVersionClient();
        }
    }

    public static final class ProvideSlideMenuFactoryBinding extends ProvidesBinding<SlideMenuFactory> {
        private final AppModule module;

        public ProvideSlideMenuFactoryBinding(AppModule module) {
            super("jp.co.gartavia.comic.factory.SlideMenuFactory", false, "jp.co.gartavia.comic.activities.AppModule", "provideSlideMenuFactory");
            this.module = module;
        }

        @Override
        public SlideMenuFactory get() {
            return module.provideSlideMenuFactory();
        }
    }

    /**
     * Uses the raw Class type to match the raw return type of provideVolumeListFragmentClass; the
     * key string, not the generic type, decides which requests reach it.
     */
    public static final class ProvideVolumeListFragmentClassBinding extends ProvidesBinding<Class> {
        private final AppModule module;

        public ProvideVolumeListFragmentClassBinding(AppModule module) {
            super("@javax.inject.Named(value=VolumeListFragment)/java.lang.Class", false, "jp.co.gartavia.comic.activities.AppModule", "provideVolumeListFragmentClass");
            this.module = module;
        }

        @Override
        public Class get() {
            return module.provideVolumeListFragmentClass();
        }
    }
}
