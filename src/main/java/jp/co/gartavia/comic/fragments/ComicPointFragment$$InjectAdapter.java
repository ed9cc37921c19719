/*
 * Builds and injects ComicPointFragment for Dagger. attach asks the linker for the ComicClient and
 * BannerClient bindings and for the members binding of ComicBaseFragment. getDependencies reports
 * all three as member-injection dependencies. get creates the fragment with its no-argument
 * constructor and passes it to injectMembers, which assigns both clients and then delegates to the
 * base class's injector. attach must run before get or injectMembers, because the three binding
 * fields stay null until then.
 */
package jp.co.gartavia.comic.fragments;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import jp.co.gartavia.comic.model.client.BannerClient;
import jp.co.gartavia.comic.model.client.ComicClient;

public final class ComicPointFragment$$InjectAdapter extends Binding<ComicPointFragment> implements Provider<ComicPointFragment>, MembersInjector<ComicPointFragment> {
  private Binding<ComicClient> comicClient;
  private Binding<BannerClient> bannerClient;
  private Binding<ComicBaseFragment> supertype;

  public ComicPointFragment$$InjectAdapter() {
    super("jp.co.gartavia.comic.fragments.ComicPointFragment", "members/jp.co.gartavia.comic.fragments.ComicPointFragment", false, ComicPointFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    comicClient = (Binding<ComicClient>) linker.requestBinding("jp.co.gartavia.comic.model.client.ComicClient", ComicPointFragment.class, getClass().getClassLoader());
    bannerClient = (Binding<BannerClient>) linker.requestBinding("jp.co.gartavia.comic.model.client.BannerClient", ComicPointFragment.class, getClass().getClassLoader());
    // The members/ key asks for a binding that injects the base class's fields rather than one
    // that constructs an instance.
    supertype = (Binding<ComicBaseFragment>) linker.requestBinding("members/jp.co.gartavia.comic.fragments.ComicBaseFragment", ComicPointFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(comicClient);
    injectMembersBindings.add(bannerClient);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ComicPointFragment get() {
    ComicPointFragment result = new ComicPointFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ComicPointFragment object) {
    object.comicClient = comicClient.get();
    object.bannerClient = bannerClient.get();
    supertype.injectMembers(object);
  }

}
