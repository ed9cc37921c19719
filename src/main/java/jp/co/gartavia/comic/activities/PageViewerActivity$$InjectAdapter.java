/*
 * Builds and injects PageViewerActivity for a Dagger object graph. attach() asks the Linker for
 * the ComicClient binding and for the AppCompatActivity members binding, and getDependencies()
 * reports both so the graph can check them. injectMembers() sets the comicClient field and then
 * injects the superclass. get() creates a new activity and injects it the same way, so attach must
 * run before either method.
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
 * A class implementing dependency injection for {@link PageViewerActivity}.
 *
 * @see javax.inject.Inject
 */
public final class PageViewerActivity$$InjectAdapter extends Binding<PageViewerActivity> implements MembersInjector<PageViewerActivity>, Provider<PageViewerActivity> {
  private Binding<ComicClient> comicClient;
  private Binding<AppCompatActivity> supertype;

  public PageViewerActivity$$InjectAdapter() {
    // The first argument is the provide key and the second is the members-injection key; false
    // marks the binding as not a singleton.
    super("jp.co.gartavia.comic.activities.PageViewerActivity", "members/jp.co.gartavia.comic.activities.PageViewerActivity", false, PageViewerActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public final void attach(Linker linker) {
    comicClient = (Binding<ComicClient>)linker.requestBinding("jp.co.gartavia.comic.model.client.ComicClient", PageViewerActivity.class, getClass().getClassLoader());
    supertype = (Binding<AppCompatActivity>)linker.requestBinding("members/androidx.appcompat.app.AppCompatActivity", PageViewerActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(comicClient);
    injectMembersBindings.add(supertype);
  }

  @Override
  public final void injectMembers(PageViewerActivity object) {
    object.comicClient = comicClient.get();
    // Superclass members are injected after this class's own field, through the supertype's
    // members binding.
    supertype.injectMembers(object);
  }

  @Override
  public final PageViewerActivity get() {
    PageViewerActivity result = new PageViewerActivity();
    injectMembers(result);
    return result;
  }

}
