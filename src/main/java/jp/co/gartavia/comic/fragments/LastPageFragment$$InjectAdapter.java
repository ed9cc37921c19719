/*
 * Dagger binding for LastPageFragment. It can build a new fragment or fill an existing one: it
 * sets the comicClient and campaignClient fields, then runs the member injection for Fragment
 * itself. attach must run before get or injectMembers, because it resolves the three bindings
 * those calls read.
 */
package jp.co.gartavia.comic.fragments;

import androidx.fragment.app.Fragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import jp.co.gartavia.comic.model.client.CampaignClient;
import jp.co.gartavia.comic.model.client.ComicClient;

/**
 * LastPageFragment$$InjectAdapter
 */
public final class LastPageFragment$$InjectAdapter
        extends Binding
        implements MembersInjector, Provider {

    /**
     * Resolved in attach and null before then, so get and injectMembers depend on the linker
     * calling attach first.
     */
    private Binding<ComicClient> comicClientBinding;
    private Binding<CampaignClient> campaignClientBinding;
    private Binding<Fragment> fragmentBinding;

    public LastPageFragment$$InjectAdapter() {
        // The arguments are the provide key, the members-injection key, a non-singleton flag and
        // the class this binding serves, so each get call builds a new fragment.
        super("jp.co.gartavia.comic.fragments.LastPageFragment", "members/jp.co.gartavia.comic.fragments.LastPageFragment",
                false, LastPageFragment.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void attach(Linker linker) {
        comicClientBinding =
                (Binding<ComicClient>) linker.requestBinding("jp.co.gartavia.comic.model.client.ComicClient",
                        LastPageFragment.class, getClass().getClassLoader());
        campaignClientBinding =
                (Binding<CampaignClient>) linker.requestBinding("jp.co.gartavia.comic.model.client.CampaignClient",
                        LastPageFragment.class, getClass().getClassLoader());
        // The members/ key asks for the binding that injects Fragment's own fields, not for one
        // that provides a Fragment instance.
        fragmentBinding =
                (Binding<Fragment>) linker.requestBinding(
                        "members/androidx.fragment.app.Fragment",
                        LastPageFragment.class,
                        getClass().getClassLoader(), false, true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void getDependencies(Set getBindings, Set injectMembersBindings) {
        // All three go into the members-injection set because they are only used for field
        // injection; no constructor takes any of them.
        injectMembersBindings.add(comicClientBinding);
        injectMembersBindings.add(campaignClientBinding);
        injectMembersBindings.add(fragmentBinding);
    }

    @Override
    public final Object get() {
        LastPageFragment result = new LastPageFragment();
        injectFields(result);
        return result;
    }

    @Override
    public final void injectMembers(Object object) {
        injectFields((LastPageFragment) object);
    }

    private void injectFields(LastPageFragment object) {
        object.comicClient = comicClientBinding.get();
        object.campaignClient = campaignClientBinding.get();
        fragmentBinding.injectMembers(object);
    }
}
