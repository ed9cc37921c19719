/*
 * Dagger 1 binding that creates CategoryComicListFragment instances and fills their injected
 * fields. The linker calls attach first to resolve the ComicClient and BannerClient bindings and
 * the members binding of ComicBaseFragment. get and injectMembers read those stored bindings, so
 * they work only after attach. getDependencies reports the same three bindings to the graph, and
 * both get and injectMembers end in injectMembersInto.
 */
package jp.co.gartavia.comic.fragments;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import jp.co.gartavia.comic.model.client.BannerClient;
import jp.co.gartavia.comic.model.client.ComicClient;

public final class AdultCategoryFragment$$InjectAdapter extends Binding implements MembersInjector, Provider
{
  private Binding<ComicClient> comicClientAdapter;
  private Binding<BannerClient> bannerClientAdapter;
  private Binding<ComicBaseFragment> baseFragmentAdapter;

  public AdultCategoryFragment$$InjectAdapter()
  {
    // The provide key lets the graph build new instances and the members key lets it inject
    // fragments created elsewhere; false makes the binding non-singleton, so each get builds a new
    // fragment.
    super("jp.co.gartavia.comic.fragments.AdultCategoryFragment", "members/jp.co.gartavia.comic.fragments.AdultCategoryFragment", false, CategoryComicListFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker)
  {
    this.comicClientAdapter = ((Binding<ComicClient>)linker.requestBinding("jp.co.gartavia.comic.model.client.ComicClient", CategoryComicListFragment.class, getClass().getClassLoader()));
    this.bannerClientAdapter = ((Binding<BannerClient>)linker.requestBinding("jp.co.gartavia.comic.model.client.BannerClient", CategoryComicListFragment.class, getClass().getClassLoader()));
    // This request uses the base class's members-only key, with two flags that relax what the
    // linker demands of that binding.
    this.baseFragmentAdapter = ((Binding<ComicBaseFragment>)linker.requestBinding("members/jp.co.gartavia.comic.fragments.ComicBaseFragment", CategoryComicListFragment.class, getClass().getClassLoader(), false, true));
  }

  @Override
  @SuppressWarnings("unchecked")
  public void getDependencies(Set getBindings, Set injectMembersBindings)
  {
    // All three go to the members set and none to the get set, because the fragment is built with
    // its no-argument constructor and needs them only for field injection.
    injectMembersBindings.add(this.comicClientAdapter);
    injectMembersBindings.add(this.bannerClientAdapter);
    injectMembersBindings.add(this.baseFragmentAdapter);
  }

  @Override
  public void injectMembers(Object object)
  {
    injectMembersInto((CategoryComicListFragment) object);
  }

  private void injectMembersInto(CategoryComicListFragment fragment)
  {
    fragment.comicClient = ((ComicClient)this.comicClientAdapter.get());
    fragment.bannerClient = ((BannerClient)this.bannerClientAdapter.get());
    // Subclass fields are set first, then the base-class binding runs on the same object.
    this.baseFragmentAdapter.injectMembers(fragment);
  }

  @Override
  public Object get()
  {
    CategoryComicListFragment fragment = new CategoryComicListFragment();
    injectMembersInto(fragment);
    return fragment;
  }
}
