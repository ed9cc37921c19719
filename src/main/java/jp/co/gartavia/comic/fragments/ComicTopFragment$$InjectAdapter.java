package jp.co.gartavia.comic.fragments;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import jp.co.gartavia.comic.model.client.ComicClient;

/**
 * A binding for {@link jp.co.gartavia.comic.fragments.ComicTopFragment}'s injections. It is
 * responsible for both obtaining and injecting dependencies used by the
 * {@link dagger.internal.Linker} to fulfill dependency requests.
 *
 *  NOTE: ComicTopFragmentのdagger用アダプターファイル
 */
public final class ComicTopFragment$$InjectAdapter extends Binding<ComicTopFragment> implements MembersInjector<ComicTopFragment>, Provider<ComicTopFragment> {
    /**
     * Set in attach, which the Linker must call before injectMembers.
     */
    private Binding<ComicClient> comicClientAdapter;
    private Binding<ComicBaseFragment> comicBaseFragmentAdapter;

    public ComicTopFragment$$InjectAdapter() {
        // The provide key is the class name and the members key has "members/" in front. Not a
        // singleton.
        super("jp.co.gartavia.comic.fragments.ComicTopFragment", "members/jp.co.gartavia.comic.fragments.ComicTopFragment", false, ComicTopFragment.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Keys are full class names; renaming a class breaks the lookup.
        comicClientAdapter = (Binding<ComicClient>) linker.requestBinding("jp.co.gartavia.comic.model.client.ComicClient", ComicTopFragment.class, getClass().getClassLoader());
        // false allows the base fragment to have no injectable members.
        comicBaseFragmentAdapter = (Binding<ComicBaseFragment>) linker.requestBinding("members/jp.co.gartavia.comic.fragments.ComicBaseFragment", ComicTopFragment.class, getClass().getClassLoader(), false, true);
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
        // Only field injection is used, so the getBindings set stays empty.
        injectMembersBindings.add(comicClientAdapter);
        injectMembersBindings.add(comicBaseFragmentAdapter);
    }

    /**
     * Injects dependencies declared as injectable fields and methods.
     */
    @Override
    public void injectMembers(ComicTopFragment object) {
        // This class's field first, then the base fragment's members.
        object.comicClient = comicClientAdapter.get();
        comicBaseFragmentAdapter.injectMembers(object);
    }

    /**
     * A wrapping provider for this object.
     */
    @Override
    public ComicTopFragment get() {
        ComicTopFragment result = new ComicTopFragment();
        injectMembers(result);
        return result;
    }
}
