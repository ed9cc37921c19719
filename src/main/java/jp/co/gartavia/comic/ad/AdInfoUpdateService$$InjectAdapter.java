/*
 * Dependency binding for AdInfoUpdateService, used by Dagger 1's runtime linker. attach must run
 * before get or injectMembers: it resolves the AdClient and AdIdsFactory bindings by their key
 * strings. getDependencies reports both as member-injection dependencies. get builds a service
 * with its no-argument constructor and fills both @Inject fields; injectMembers fills them on an
 * instance that already exists, which is how the service injects itself.
 */
package jp.co.gartavia.comic.ad;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import jp.co.gartavia.comic.model.client.AdClient;

/**
 * A binding helper for {@link jp.co.gartavia.comic.ad.AdInfoUpdateService}: creates
 * instances and injects its {@link javax.inject.Inject @Inject}-annotated fields.
 */
public final class AdInfoUpdateService$$InjectAdapter extends Binding<AdInfoUpdateService>
    implements MembersInjector<AdInfoUpdateService>, Provider<AdInfoUpdateService> {
  /**
   * Both bindings are null until attach runs.
   */
  private Binding<AdClient> adClientAdapter;
  private Binding<AdIdsFactory> adIdsFactoryAdapter;

  
  public AdInfoUpdateService$$InjectAdapter() {
    // The provide key is the class name, the members key adds the "members/" prefix, and false
    // marks the binding as not a singleton.
    super("jp.co.gartavia.comic.ad.AdInfoUpdateService", "members/jp.co.gartavia.comic.ad.AdInfoUpdateService", false,
        AdInfoUpdateService.class);
  }

  
  @Override
  public void attach(Linker linker) {
    adClientAdapter = (Binding<AdClient>)linker.requestBinding("jp.co.gartavia.comic.model.client.AdClient", AdInfoUpdateService.class, getClass().getClassLoader());
    adIdsFactoryAdapter = (Binding<AdIdsFactory>)linker.requestBinding("jp.co.gartavia.comic.ad.AdIdsFactory", AdInfoUpdateService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(adClientAdapter);
    injectMembersBindings.add(adIdsFactoryAdapter);
  }

  @Override
  public AdInfoUpdateService get() {
    // Each call makes a new service instance.
    AdInfoUpdateService result = new AdInfoUpdateService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AdInfoUpdateService object) {
    // Each field gets whatever its binding's get returns; whether that instance is shared depends
    // on that binding's scope.
    object.adClient = adClientAdapter.get();
    object.adIdsFactory = adIdsFactoryAdapter.get();
  }

}
