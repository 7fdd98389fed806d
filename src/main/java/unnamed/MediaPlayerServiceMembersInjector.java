/*
 * Sets a MediaPlayerService's eventBus and players fields from two providers, asking each provider
 * again on every injection; create returns the typed MembersInjector that callers use.
 */
package unnamed;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.services.MediaPlayerService;

import java.util.Map;

import javax.inject.Provider;

/**
 * Injects eventBus and players into a MediaPlayerService, calling each provider's get() on every
 * injection.
 */
public final class MediaPlayerServiceMembersInjector implements MembersInjector {
  private final Provider<EventBus> eventBusProvider;
  private final Provider<Map<StreamToken, StreamController>> playersProvider;

  public MediaPlayerServiceMembersInjector(Provider<EventBus> eventBusProvider, Provider<Map<StreamToken, StreamController>> playersProvider) {
    // These checks run only with Java assertions enabled; otherwise a null provider is stored as
    // is.
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert playersProvider != null;
    this.playersProvider = playersProvider;
  }

  public static MembersInjector<MediaPlayerService> create(Provider<EventBus> eventBusProvider, Provider<Map<StreamToken, StreamController>> playersProvider) {
    return new MediaPlayerServiceMembersInjector(eventBusProvider, playersProvider);
  }

  public void injectService(MediaPlayerService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are written directly from another package, so both must be public in
    // MediaPlayerService.
    instance.eventBus = eventBusProvider.get();
    instance.players = playersProvider.get();
  }

  @Override
  public void injectMembers(Object instance) {
    // The cast throws ClassCastException for anything but a MediaPlayerService, while null passes
    // the cast and gets injectService's NullPointerException.
    injectService((MediaPlayerService) instance);
  }
}
