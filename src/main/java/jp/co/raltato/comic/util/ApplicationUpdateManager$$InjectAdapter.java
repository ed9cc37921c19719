/*
 * Dagger 1 member injector for ApplicationUpdateManager. attach asks the linker for the
 * VersionClient binding, getDependencies reports it as a member dependency, and injectMembers
 * copies its value into the versionClient field, so attach has to run before injectMembers.
 */
package jp.co.raltato.comic.util;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import jp.co.gartavia.comic.model.client.VersionClient;

public final class ApplicationUpdateManager$$InjectAdapter extends Binding implements
		MembersInjector {

	private Binding<VersionClient> versionClientBinding;

	@Override
	public final void injectMembers(Object object) {
		((ApplicationUpdateManager) object).versionClient = versionClientBinding.get();
	}

	public ApplicationUpdateManager$$InjectAdapter() {
		// Passes no provide key and no singleton flag, so this binding only injects the members of
		// an existing ApplicationUpdateManager.
		super(null, "members/jp.co.raltato.comic.util.ApplicationUpdateManager", false,
				ApplicationUpdateManager.class);
	}

	@Override
	public final void attach(Linker linker) {
		versionClientBinding = (Binding<VersionClient>) linker.requestBinding("jp.co.gartavia.comic.model.client.VersionClient",
				ApplicationUpdateManager.class, getClass().getClassLoader());
	}

	@Override
	public final void getDependencies(Set getBindings, Set injectMembersBindings) {
		injectMembersBindings.add(versionClientBinding);
	}
}
