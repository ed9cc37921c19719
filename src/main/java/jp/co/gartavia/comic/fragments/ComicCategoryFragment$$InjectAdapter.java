package jp.co.gartavia.comic.fragments;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import jp.co.gartavia.comic.model.client.BannerClient;
import jp.co.gartavia.comic.model.client.ComicClient;

/**
 * A binding for {@link jp.co.gartavia.comic.fragments.ComicCategoryFragment}'s injections. It is
 * responsible for both obtaining and injecting dependencies used by the
 * {@link dagger.internal.Linker} to fulfill dependency requests.
 *
 *  NOTE: ComicCategoryFragmentのdagger用アダプターファイル
 */
public final class ComicCategoryFragment$$InjectAdapter extends Binding<ComicCategoryFragment> implements MembersInjector<ComicCategoryFragment>, Provider<ComicCategoryFragment> {
    /**
     * Set in attach. They stay null until the Linker has linked this binding.
     */
    private Binding<ComicClient> comicClientAdapter;
    private Binding<BannerClient> bannerClientAdapter;
    private Binding<ComicBaseFragment> comicBaseFragmentAdapter;

    public ComicCategoryFragment$$InjectAdapter() {
        // The provide key is the class name and the members key is the same with "members/" in
        // front. false means not a singleton, so each get() returns a new fragment.
        super("jp.co.gartavia.comic.fragments.ComicCategoryFragment", "members/jp.co.gartavia.comic.fragments.ComicCategoryFragment", false, ComicCategoryFragment.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Keys are full class names as strings, so renaming or moving a class breaks the lookup.
        comicClientAdapter = (Binding<ComicClient>) linker.requestBinding("jp.co.gartavia.comic.model.client.ComicClient", ComicCategoryFragment.class, getClass().getClassLoader());
        bannerClientAdapter = (Binding<BannerClient>) linker.requestBinding("jp.co.gartavia.comic.model.client.BannerClient", ComicCategoryFragment.class, getClass().getClassLoader());
        // false lets the base fragment binding be linked even when it declares no injectable
        // members of its own.
        comicBaseFragmentAdapter = (Binding<ComicBaseFragment>) linker.requestBinding("members/jp.co.gartavia.comic.fragments.ComicBaseFragment", ComicCategoryFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally retrieve dependencies for this binding.
     *
     * @param getBindings Fetch bindings this binding depends on.
     * @param injectMembersBindings Fetch members injector bindings this
     *     binding depends on.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All dependencies go in the members set, since only fields are injected; the no-argument
        // constructor needs nothing.
        injectMembersBindings.add(comicClientAdapter);
        injectMembersBindings.add(bannerClientAdapter);
        injectMembersBindings.add(comicBaseFragmentAdapter);
    }

    /**
     * Injects dependencies declared as injectable fields and methods.
     */
    @Override
    public void injectMembers(ComicCategoryFragment object) {
        // This class's fields are set first, then the base fragment's members.
        object.comicClient = comicClientAdapter.get();
        object.bannerClient = bannerClientAdapter.get();
        comicBaseFragmentAdapter.injectMembers(object);
    }

    /**
     * A wrapping provider for this object.
     */
    @Override
    public ComicCategoryFragment get() {
        // Uses the no-argument constructor, which Android also needs to recreate fragments.
        ComicCategoryFragment result = new ComicCategoryFragment();
        injectMembers(result);
        return result;
    }
}
