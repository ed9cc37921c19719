/*
 * Dependency binding for AppAdInfoUpdateService, used by Dagger 1's runtime linker. attach must
 * run first: it resolves the AdClient and AdIdsFactory bindings by their key strings, and
 * getDependencies reports both as member-injection dependencies. get builds a service with its
 * no-argument constructor and fills both @Inject fields. injectMembers fills them on an instance
 * that already exists, which is how the service injects itself at start.
 */
package jp.co.gartavia.comic.ad;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import jp.co.gartavia.comic.model.client.AdClient;

/**
 * A binding helper for {@link jp.co.gartavia.comic.ad.AppAdInfoUpdateService}: creates
 * instances and injects its {@link javax.inject.Inject @Inject}-annotated fields.
 */
public final class AppAdInfoUpdateService$$InjectAdapter extends Binding<AppAdInfoUpdateService>
    implements MembersInjector<AppAdInfoUpdateService>, Provider<AppAdInfoUpdateService> {
  /**
   * Both bindings are null until attach runs.
   */
  private Binding<AdClient> adClientAdapter;
  private Binding<AdIdsFactory> adIdsFactoryAdapter;

  
  public AppAdInfoUpdateService$$InjectAdapter() {
    // The provide key is the class name, the members key adds the "members/" prefix, and false
    // marks the binding as not a singleton.
    super("jp.co.gartavia.comic.ad.AppAdInfoUpdateService", "members/jp.co.gartavia.comic.ad.AppAdInfoUpdateService", false,
        AppAdInfoUpdateService.class);
  }

  
  @Override
  public void attach(Linker linker) {
    adClientAdapter = (Binding<AdClient>)linker.requestBinding("jp.co.gartavia.comic.model.client.AdClient", AppAdInfoUpdateService.class, getClass().getClassLoader());
    adIdsFactoryAdapter = (Binding<AdIdsFactory>)linker.requestBinding("jp.co.gartavia.comic.ad.AdIdsFactory", AppAdInfoUpdateService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(adClientAdapter);
    injectMembersBindings.add(adIdsFactoryAdapter);
  }

  @Override
  public AppAdInfoUpdateService get() {
    // Each call makes a new service instance.
    AppAdInfoUpdateService result = new AppAdInfoUpdateService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AppAdInfoUpdateService object) {
    // Each field gets whatever its binding's get returns; whether that instance is shared depends
    // on that binding's scope.
    object.adClient = adClientAdapter.get();
    object.adIdsFactory = adIdsFactoryAdapter.get();
  }

}
