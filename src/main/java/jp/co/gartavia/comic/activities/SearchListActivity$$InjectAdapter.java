/*
 * Builds and fills SearchListActivity instances for the dependency graph. attach asks the linker
 * for the ComicClient binding and for the members-only binding of AppCompatActivity, and
 * getDependencies reports the same two bindings. injectMembers sets the activity's comicClient and
 * then passes the object to the supertype injector, and get creates a new activity and runs
 * injectMembers on it. attach must run before injectMembers or get, because both binding fields
 * stay null until it does.
 */
package jp.co.gartavia.comic.activities;

import androidx.appcompat.app.AppCompatActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import jp.co.gartavia.comic.model.client.ComicClient;

/**
 * A binding for jp.co.gartavia.comic.activities.SearchListActivity's members.
 *
 */
public final class SearchListActivity$$InjectAdapter extends Binding<SearchListActivity> implements MembersInjector<SearchListActivity>, Provider<SearchListActivity> {
  private Binding<ComicClient> comicClient;
  private Binding<AppCompatActivity> supertype;

  public SearchListActivity$$InjectAdapter() {
    // The first key is the provide key and the second is the members-only key; the false flag
    // marks the binding as not a singleton, so each get builds a new activity.
    super("jp.co.gartavia.comic.activities.SearchListActivity", "members/jp.co.gartavia.comic.activities.SearchListActivity", false, SearchListActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public final void attach(Linker linker) {
    comicClient = (Binding<ComicClient>)linker.requestBinding("jp.co.gartavia.comic.model.client.ComicClient", SearchListActivity.class, getClass().getClassLoader());
    // Requested by its members key, so this binding injects the superclass's fields into an
    // existing object and does not construct one.
    supertype = (Binding<AppCompatActivity>)linker.requestBinding("members/androidx.appcompat.app.AppCompatActivity", SearchListActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the binding's member dependencies.
   */
  @Override
  public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> dependencies) {
    dependencies.add(comicClient);
    dependencies.add(supertype);
  }

  /**
   * Injects any member fields annotated with this binding's keys.
   */
  @Override
  public final void injectMembers(SearchListActivity object) {
    // The activity's own field is filled first, then the superclass injector runs on the same
    // object.
    object.comicClient = comicClient.get();
    supertype.injectMembers(object);
  }

  @Override
  public final SearchListActivity get() {
    SearchListActivity result = new SearchListActivity();
    injectMembers(result);
    return result;
  }

}
