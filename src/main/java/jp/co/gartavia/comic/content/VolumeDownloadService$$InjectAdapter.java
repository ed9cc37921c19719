/*
 * Dagger members-injection binding that fills VolumeDownloadService's comicClient field. attach
 * must run first, because it resolves the ComicClient binding through the linker. getDependencies
 * then reports that binding. injectMembers fills an existing service, and get builds a new one;
 * both copy the binding's current value into the field.
 */
package jp.co.gartavia.comic.content;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import jp.co.gartavia.comic.model.client.ComicClient;

/**
 * A traditional Dagger Injector that injects members.
 */
public final class VolumeDownloadService$$InjectAdapter extends Binding implements MembersInjector, Provider {
  
  private Binding<ComicClient> comicClientBinding;

  @Override
  public final void injectMembers(Object object) {
    VolumeDownloadService targetMember = (VolumeDownloadService) object;
    injectComicClient(targetMember);
  }

  public VolumeDownloadService$$InjectAdapter() {
    // Arguments are the provide key, the members key, false for not singleton, and the class that
    // requires these bindings.
    super(
    	"jp.co.gartavia.comic.content.VolumeDownloadService",
    	"members/jp.co.gartavia.comic.content.VolumeDownloadService",
    	false,
    	jp.co.gartavia.comic.content.VolumeDownloadService.class);
    }

  @Override
  public final void attach(Linker linker) {
    comicClientBinding = (Binding<ComicClient>)linker.requestBinding(
        "jp.co.gartavia.comic.model.client.ComicClient",
        jp.co.gartavia.comic.content.VolumeDownloadService.class,
        getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set getBindings,
      Set injectMembersBindings) {
    // Listed as a members dependency rather than a constructor one, since the service receives it
    // through a field.
    injectMembersBindings.add(comicClientBinding);
  }

	private void injectComicClient(VolumeDownloadService object) {
      		// Asks the binding on each call, so every injection gets whatever ComicClient the
      		// graph provides at that moment.
      		object.comicClient = comicClientBinding.get();
	}

  @Override
  public final Object get() {
    jp.co.gartavia.comic.content.VolumeDownloadService result = new jp.co.gartavia.comic.content.VolumeDownloadService();
    injectComicClient(result);
    return result;
  }

}
