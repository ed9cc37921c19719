/*
 * Dagger 1 binding that builds AnticipateListFragment instances and sets their comicClient field.
 * attach must run first, because it stores the ComicClient binding and the ComicBaseFragment
 * members binding that get and injectMembers later read. getDependencies reports both so the graph
 * links them, and both entry points end in injectMembersInto.
 */
package jp.co.gartavia.comic.fragments;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import jp.co.gartavia.comic.model.client.ComicClient;

public final class AnticipateListFragment$$InjectAdapter extends Binding implements MembersInjector, Provider
{
  private Binding<ComicClient> comicClientAdapter;
  private Binding<ComicBaseFragment> baseFragmentAdapter;

  public AnticipateListFragment$$InjectAdapter()
  {
    // Non-singleton: each get yields a new fragment, while the members key serves fragments
    // created elsewhere, such as the one that injects itself in onAttach.
    super("jp.co.gartavia.comic.fragments.AnticipateListFragment", "members/jp.co.gartavia.comic.fragments.AnticipateListFragment", false, AnticipateListFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker)
  {
    this.comicClientAdapter = ((Binding<ComicClient>)linker.requestBinding("jp.co.gartavia.comic.model.client.ComicClient", AnticipateListFragment.class, getClass().getClassLoader()));
    this.baseFragmentAdapter = ((Binding<ComicBaseFragment>)linker.requestBinding("members/jp.co.gartavia.comic.fragments.ComicBaseFragment", AnticipateListFragment.class, getClass().getClassLoader(), false, true));
  }

  @Override
  @SuppressWarnings("unchecked")
  public void getDependencies(Set getBindings, Set injectMembersBindings)
  {
    injectMembersBindings.add(this.comicClientAdapter);
    injectMembersBindings.add(this.baseFragmentAdapter);
  }

  @Override
  public void injectMembers(Object object)
  {
    injectMembersInto((AnticipateListFragment) object);
  }

  private void injectMembersInto(AnticipateListFragment fragment)
  {
    fragment.comicClient = ((ComicClient)this.comicClientAdapter.get());
    // The base-class binding runs after this class's own field is set, on the same instance.
    this.baseFragmentAdapter.injectMembers(fragment);
  }

  @Override
  public Object get()
  {
    // The no-argument constructor is used, so every dependency arrives through fields.
    AnticipateListFragment fragment = new AnticipateListFragment();
    injectMembersInto(fragment);
    return fragment;
  }
}
