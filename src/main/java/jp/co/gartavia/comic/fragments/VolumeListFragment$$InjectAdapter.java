/*
 * Lets Dagger create and inject VolumeListFragment. attach resolves the ComicClient binding and
 * the members binding for the Fragment superclass, getDependencies reports both to the graph, and
 * get and injectMembers both go through injectFragment. attach must run before get or
 * injectMembers, because both binding fields stay null until then.
 */
package jp.co.gartavia.comic.fragments;

import androidx.fragment.app.Fragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import jp.co.gartavia.comic.model.client.ComicClient;

public final class VolumeListFragment$$InjectAdapter extends Binding implements MembersInjector, Provider {
    private Binding<ComicClient> comicClientBinding;
    private Binding<Fragment> fragmentBinding;

    public VolumeListFragment$$InjectAdapter() {
        // Registers the class name as the provision key and the "members/"-prefixed name as the
        // member-injection key; false marks the binding as not a singleton.
        super("jp.co.gartavia.comic.fragments.VolumeListFragment", "members/jp.co.gartavia.comic.fragments.VolumeListFragment", false, VolumeListFragment.class);
    }

    @Override
    public final void attach(Linker linker) {
        this.comicClientBinding = (Binding<ComicClient>) linker.requestBinding("jp.co.gartavia.comic.model.client.ComicClient", VolumeListFragment.class, getClass().getClassLoader());
        // Requests the superclass members binding so fields declared above VolumeListFragment are
        // injected as well.
        this.fragmentBinding = (Binding<Fragment>) linker.requestBinding("members/androidx.fragment.app.Fragment", VolumeListFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public final void getDependencies(Set bindings, Set dependencies) {
        dependencies.add(this.comicClientBinding);
        dependencies.add(this.fragmentBinding);
    }

    @Override
    public final Object get() {
        VolumeListFragment result = new VolumeListFragment();
        injectFragment(result);
        return result;
    }

    @Override
    public final void injectMembers(Object object) {
        injectFragment((VolumeListFragment) object);
    }

    private void injectFragment(VolumeListFragment fragment) {
        fragment.comicClient = this.comicClientBinding.get();
        this.fragmentBinding.injectMembers(fragment);
    }
}
