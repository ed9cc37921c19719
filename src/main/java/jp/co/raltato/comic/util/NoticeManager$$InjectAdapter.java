/*
 * Dagger 1 member injector for NoticeManager. attach resolves the NoticeClient binding through the
 * linker, getDependencies lists it, and injectMembers assigns its value to noticeClient, so attach
 * has to run first.
 */
package jp.co.raltato.comic.util;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import jp.co.gartavia.comic.model.client.NoticeClient;

public final class NoticeManager$$InjectAdapter extends Binding implements MembersInjector {

	private Binding<NoticeClient> noticeClientBinding;

	@Override
	public final void injectMembers(final Object object) {
		((NoticeManager) object).noticeClient = noticeClientBinding.get();
	}

	public NoticeManager$$InjectAdapter() {
		// Null provide key: this binding only injects an existing NoticeManager.
		super(null, "members/jp.co.raltato.comic.util.NoticeManager", false, NoticeManager.class);
	}

	@Override
	public final void attach(final Linker linker) {
		noticeClientBinding = (Binding<NoticeClient>) linker.requestBinding("jp.co.gartavia.comic.model.client.NoticeClient",
				NoticeManager.class, getClass().getClassLoader());
	}

	@Override
	public final void getDependencies(Set getBindings, Set injectMembersBindings) {
		injectMembersBindings.add(noticeClientBinding);
	}
}
