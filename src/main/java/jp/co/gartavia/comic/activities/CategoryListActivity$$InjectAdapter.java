/*
 * Dagger binding that creates CategoryListActivity instances and fills their injected members.
 * attach must run first: it resolves a ComicClient binding and the AppCompatActivity members
 * binding by string key. injectMembers then uses both bindings, getDependencies reports them to
 * the graph, and get builds a new activity with the no-argument constructor before injecting it.
 */
package jp.co.gartavia.comic.activities;

import androidx.appcompat.app.AppCompatActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import jp.co.gartavia.comic.model.client.ComicClient;

public final class CategoryListActivity$$InjectAdapter extends Binding<CategoryListActivity> implements MembersInjector<CategoryListActivity>, Provider<CategoryListActivity> {
    private Binding<AppCompatActivity> activityBinding;
    private Binding<ComicClient> comicClientBinding;

    @Override
    public final void injectMembers(CategoryListActivity object) {
        object.comicClient = (ComicClient) this.comicClientBinding.get();
        // The subclass field is set first, and injection is then passed up to the
        // AppCompatActivity members binding.
        this.activityBinding.injectMembers(object);
    }

    public CategoryListActivity$$InjectAdapter() {
        // The first key is the provide key and the second is the members key with its prefix;
        // false leaves the binding unscoped, so every get call makes a new activity.
        super("jp.co.gartavia.comic.activities.CategoryListActivity", "members/jp.co.gartavia.comic.activities.CategoryListActivity", false, CategoryListActivity.class);
    }

    @Override
    public final void attach(Linker linker) {
        this.comicClientBinding = (Binding<ComicClient>) linker.requestBinding("jp.co.gartavia.comic.model.client.ComicClient", CategoryListActivity.class, getClass().getClassLoader());
        this.activityBinding = (Binding<AppCompatActivity>) linker.requestBinding("members/androidx.appcompat.app.AppCompatActivity", CategoryListActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this.comicClientBinding);
        injectMembersBindings.add(this.activityBinding);
    }

    @Override
    public final CategoryListActivity get() {
        CategoryListActivity result = new CategoryListActivity();
        injectMembers(result);
        return result;
    }
}
