package jp.co.gartavia.comic.activities;

import androidx.appcompat.app.AppCompatActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import jp.co.gartavia.comic.model.client.ComicClient;

/**
 * A binding that is able to inject the values for fields annotated with
 * the @Inject annotation.
 * 
 */
public final class VolumeListActivity$$InjectAdapter extends
		Binding<VolumeListActivity> implements MembersInjector<VolumeListActivity>,
		Provider<VolumeListActivity> {
	/**
	 * Dagger binding that fills fragmentClass and comicClient, then the superclass members.
	 */
	private Binding<Class> classBinding;
	private Binding<ComicClient> comicClientBinding;
	private Binding<AppCompatActivity> activityBinding;

	public VolumeListActivity$$InjectAdapter() {
		super("jp.co.gartavia.comic.activities.VolumeListActivity",
				"members/jp.co.gartavia.comic.activities.VolumeListActivity",
				false, VolumeListActivity.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time according
	 * to their dependencies.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// The key must match the @Named("VolumeListFragment") qualifier on fragmentClass exactly.
		classBinding = (Binding<Class>) linker.requestBinding(
				"@javax.inject.Named(value=VolumeListFragment)/java.lang.Class",
				VolumeListActivity.class, getClass().getClassLoader());
		comicClientBinding = (Binding<ComicClient>) linker.requestBinding(
				"jp.co.gartavia.comic.model.client.ComicClient",
				VolumeListActivity.class, getClass().getClassLoader());
		// Used by injectMembers to inject the fields declared in AppCompatActivity.
		activityBinding = (Binding<AppCompatActivity>) linker.requestBinding(
				"members/androidx.appcompat.app.AppCompatActivity",
				VolumeListActivity.class, getClass().getClassLoader(), false, true);
	}

	/**
	 * Used internally submit bindings/providers for dependencies
	 * to be injected into the requested class. 
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All three are members-injection dependencies. Construction needs none, since the
		// constructor takes no arguments.
		injectMembersBindings.add(classBinding);
		injectMembersBindings.add(comicClientBinding);
		injectMembersBindings.add(activityBinding);
	}

	/**
	 * Injects any @Inject annotated fields in the given instance.
	 */
	@Override
	public void injectMembers(VolumeListActivity object) {
		// Own fields are filled first, then the superclass members.
		object.fragmentClass = classBinding.get();
		object.comicClient = comicClientBinding.get();
		// Inject super class members
		activityBinding.injectMembers(object);
	}

	/**
	 * Creates an instance of VolumeListActivity and injects its
	 * @Inject annotated members.
	 * 
	 */
	@Override
	public VolumeListActivity get() {
		// Instantiate the activity
		VolumeListActivity result = new VolumeListActivity();
		// Inject members to the activity
		injectMembers(result);
		// get() both constructs the activity and injects it, so the caller receives a filled
		// instance.
		return result;
	}
}
