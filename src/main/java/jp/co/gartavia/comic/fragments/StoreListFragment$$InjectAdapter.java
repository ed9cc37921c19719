/*
 * A Dagger 1 binding that supplies StoreListFragment. attach resolves the two client bindings and
 * the parent class's members binding through the Linker. injectMembers then fills the fragment's
 * two client fields and passes the same object on to the parent injector.
 */
package jp.co.gartavia.comic.fragments;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import jp.co.gartavia.comic.model.client.BannerClient;
import jp.co.gartavia.comic.model.client.ComicClient;

/**
 * Injects members of jp.co.gartavia.comic.fragments.StoreListFragment.
 */
public final class StoreListFragment$$InjectAdapter extends Binding<StoreListFragment>
		implements
			MembersInjector<StoreListFragment>,
			Provider<StoreListFragment> {
	private Binding<ComicClient> comicClientProvider;
	private Binding<BannerClient> bannerClientProvider;
	private Binding<ComicBaseFragment> superInjector;
	/**
	 * Registers under both the provide key and the "members/" key, with the singleton flag false,
	 * so each get() builds a new fragment.
	 */
	public StoreListFragment$$InjectAdapter() {
		super("jp.co.gartavia.comic.fragments.StoreListFragment",
				"members/jp.co.gartavia.comic.fragments.StoreListFragment", false,
				StoreListFragment.class);
	}
	@Override
	public void attach(Linker linker) {
		comicClientProvider = (Binding<ComicClient>) linker.requestBinding("jp.co.gartavia.comic.model.client.ComicClient",
				StoreListFragment.class, getClass().getClassLoader());
		bannerClientProvider = (Binding<BannerClient>) linker.requestBinding("jp.co.gartavia.comic.model.client.BannerClient",
				StoreListFragment.class, getClass().getClassLoader());
		superInjector = (Binding<ComicBaseFragment>) linker
				.requestBinding("members/jp.co.gartavia.comic.fragments.ComicBaseFragment", StoreListFragment.class,
						getClass().getClassLoader(), false, true);
	}
	/**
	 * Only injectMembersBindings is filled, because get() uses the no-argument constructor and
	 * needs no bindings of its own.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(comicClientProvider);
		injectMembersBindings.add(bannerClientProvider);
		injectMembersBindings.add(superInjector);
	}
	/**
	 * attach must have run first; until then the three binding fields are null and this method
	 * would throw.
	 */
	@Override
	public void injectMembers(StoreListFragment object) {
		object.comicClient = comicClientProvider.get();
		object.bannerClient = bannerClientProvider.get();
		superInjector.injectMembers(object);
	}
	/**
	 * Builds the fragment with its no-argument constructor, then runs the same field injection the
	 * framework path uses.
	 */
	@Override
	public StoreListFragment get() {
		StoreListFragment result = new StoreListFragment();
		injectMembers(result);
		return result;
	}
}
