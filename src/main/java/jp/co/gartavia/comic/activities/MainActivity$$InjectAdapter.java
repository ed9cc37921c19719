/*
 * Dagger binding that builds MainActivity and fills its injected fields. The linker first calls
 * attach to look up four dependency bindings by key, and getDependencies reports them. Both
 * injectMembers and get go through injectFields, which reads each binding and then passes the
 * object to the superclass's member injector.
 */
package jp.co.gartavia.comic.activities;

import androidx.appcompat.app.AppCompatActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import jp.co.gartavia.comic.factory.SlideMenuFactory;
import jp.co.gartavia.comic.model.client.ComicClient;

public final class MainActivity$$InjectAdapter extends Binding<MainActivity> implements MembersInjector<MainActivity> , Provider<MainActivity> {
    private Binding<SlideMenuFactory> slideMenuFactoryBinding;
    private Binding<Class> classBinding;
    private Binding<ComicClient> comicClientBinding;
    private Binding<AppCompatActivity> activityBinding;

    @Override
    public final void injectMembers(MainActivity object) {
        injectFields(object);
    }

    /**
     * Registers the provide key and members key for MainActivity, marked non-singleton so each get
     * builds a new instance.
     */
    public MainActivity$$InjectAdapter() {
        super("jp.co.gartavia.comic.activities.MainActivity", "members/jp.co.gartavia.comic.activities.MainActivity", false, MainActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void attach(Linker linker) {
        slideMenuFactoryBinding = (Binding<SlideMenuFactory>) linker.requestBinding("jp.co.gartavia.comic.factory.SlideMenuFactory", MainActivity.class, getClass().getClassLoader());
        // Keyed with a Named qualifier, so only a Class binding registered under that name
        // satisfies it.
        classBinding = (Binding<Class>) linker.requestBinding("@javax.inject.Named(value=VolumeListFragment)/java.lang.Class", MainActivity.class, getClass().getClassLoader());
        comicClientBinding = (Binding<ComicClient>) linker.requestBinding("jp.co.gartavia.comic.model.client.ComicClient", MainActivity.class, getClass().getClassLoader());
        // The members/ key injects the superclass's fields rather than providing an instance.
        activityBinding = (Binding<AppCompatActivity>) linker.requestBinding("members/androidx.appcompat.app.AppCompatActivity", MainActivity.class, getClass().getClassLoader(), false, true);
    }

    /**
     * All four are members-injection dependencies because none is a constructor argument.
     */
    @Override
    public final void getDependencies(Set bindings, Set injectMembersBindings) {
        injectMembersBindings.add(slideMenuFactoryBinding);
        injectMembersBindings.add(classBinding);
        injectMembersBindings.add(comicClientBinding);
        injectMembersBindings.add(activityBinding);
    }

    /**
     * attach must run first, or each binding is still null and the get calls throw.
     */
    private void injectFields(MainActivity activity) {
        activity.mSlideMenuFactory = slideMenuFactoryBinding.get();
        activity.mVolumeListClass = classBinding.get();
        activity.mComicClient = comicClientBinding.get();
        // Superclass fields are injected after this class's own three.
        activityBinding.injectMembers(activity);
    }

    @Override
    public final MainActivity get() {
        MainActivity activity = new MainActivity();
        injectFields(activity);
        return activity;
    }
}
