/*
 * Dagger binding that builds ComicInfoUpdateService and fills its comicClient and adIdsFactory
 * fields. The linker calls attach first to resolve both dependency bindings, and getDependencies
 * reports them as members-injection dependencies. injectMembers and get then copy their values
 * into a service, so neither may run before attach, or the binding fields are still null.
 */
package jp.co.gartavia.comic.content;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import jp.co.gartavia.comic.ad.AdIdsFactory;
import jp.co.gartavia.comic.model.client.ComicClient;

public final class ComicInfoUpdateService$$InjectAdapter extends Binding implements MembersInjector, Provider
{
  private Binding<ComicClient> comicClientBinding;
  
  @Override
public final void injectMembers(Object arg0)
  {
    injectFields((ComicInfoUpdateService) arg0);
  }
  
  public ComicInfoUpdateService$$InjectAdapter()
  {
    // The false argument marks the binding as not a singleton, so each get builds a new service.
    super("jp.co.gartavia.comic.content.ComicInfoUpdateService", "members/jp.co.gartavia.comic.content.ComicInfoUpdateService", false, ComicInfoUpdateService.class);
  }
  
  @Override
public final void attach(Linker linker)
  {
    comicClientBinding = (Binding<ComicClient>) linker.requestBinding("jp.co.gartavia.comic.model.client.ComicClient", ComicInfoUpdateService.class, getClass().getClassLoader());
    adIdsFactoryBinding = (Binding<AdIdsFactory>) linker.requestBinding("jp.co.gartavia.comic.ad.AdIdsFactory", ComicInfoUpdateService.class, getClass().getClassLoader());
  }
  
  @Override
public final void getDependencies(Set getBindings, Set injectMembersBindings)
  {
    injectMembersBindings.add(comicClientBinding);
    injectMembersBindings.add(adIdsFactoryBinding);
  }
  
  private Binding<AdIdsFactory> adIdsFactoryBinding;
  private void injectFields(ComicInfoUpdateService object)
  {
    object.comicClient = comicClientBinding.get();
    object.adIdsFactory = adIdsFactoryBinding.get();
  }
  
  @Override
public final Object get()
  {
	ComicInfoUpdateService result = new ComicInfoUpdateService();
    injectFields(result);
    return result;
  }
}
