/*
 * Lets Dagger fill a ComicSearchFragment. attach resolves bindings for the comic client, the
 * banner client and the ComicBaseFragment members. injectFields assigns the two clients and then
 * hands the object to the base-class injector. attach must run before injectMembers or get, since
 * both read the bindings it sets.
 */
package jp.co.gartavia.comic.fragments;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import jp.co.gartavia.comic.model.client.BannerClient;
import jp.co.gartavia.comic.model.client.ComicClient;

public final class ComicSearchFragment$$InjectAdapter extends Binding
    implements MembersInjector, Provider {
  private Binding<ComicClient> comicClientBinding;
  private Binding<BannerClient> bannerClientBinding;
  private Binding<ComicBaseFragment> baseFragmentBinding;

  @Override public void injectMembers(Object object) {
    injectFields((ComicSearchFragment) object);
  }

  public ComicSearchFragment$$InjectAdapter() {
    super("jp.co.gartavia.comic.fragments.ComicSearchFragment", "members/jp.co.gartavia.comic.fragments.ComicSearchFragment", false, ComicSearchFragment.class);
  }

  @Override public void attach(Linker linker) {
    comicClientBinding = (Binding<ComicClient>)linker.requestBinding("jp.co.gartavia.comic.model.client.ComicClient", ComicSearchFragment.class, getClass().getClassLoader());
    bannerClientBinding = (Binding<BannerClient>)linker.requestBinding("jp.co.gartavia.comic.model.client.BannerClient", ComicSearchFragment.class, getClass().getClassLoader());
    baseFragmentBinding = (Binding<ComicBaseFragment>)linker.requestBinding("members/jp.co.gartavia.comic.fragments.ComicBaseFragment", ComicSearchFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Reports all three bindings as member-injection dependencies and none as provision
   * dependencies, because get builds the fragment with its no-argument constructor.
   */
  @Override public void getDependencies(Set get, Set injectMembers) {
    injectMembers.add(comicClientBinding);
    injectMembers.add(bannerClientBinding);
    injectMembers.add(baseFragmentBinding);
  }

  private void injectFields(ComicSearchFragment fields) {
    fields.comicClient = comicClientBinding.get();
    fields.bannerClient = bannerClientBinding.get();
    // Base-class fields are filled after this class's own, through the members binding.
    baseFragmentBinding.injectMembers(fields);
  }

  @Override public Object get() {
    ComicSearchFragment result = new ComicSearchFragment();
    injectFields(result);
    return result;
  }
}
