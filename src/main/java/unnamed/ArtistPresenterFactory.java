/*
 * Builds ArtistPresenter instances for dependency injection. It keeps a members injector and four
 * providers, and create returns a new factory over them. On each get it asks the providers for an
 * artist source, device, stream service and event bus, constructs the presenter with them, and
 * runs members injection on it before returning. Nothing is cached, so a fresh presenter comes
 * back each time.
 */
package unnamed;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class ArtistPresenterFactory implements Factory {
  private final MembersInjector<ArtistPresenter> membersInjector;
  private final Provider<ArtistSource> artistManagerProvider;
  private final Provider<Device> deviceProvider;
  private final Provider<StreamService> queueManagerProvider;
  private final Provider<EventBus> eventBusProvider;

  public ArtistPresenterFactory(
      MembersInjector<ArtistPresenter> membersInjector,
      Provider<ArtistSource> artistManagerProvider,
      Provider<Device> deviceProvider,
      Provider<StreamService> queueManagerProvider,
      Provider<EventBus> eventBusProvider) {
    // Assertions are checked only when enabled, so a null provider can otherwise get through and
    // fail with a NullPointerException at the first get.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert artistManagerProvider != null;
    this.artistManagerProvider = artistManagerProvider;
    assert deviceProvider != null;
    this.deviceProvider = deviceProvider;
    assert queueManagerProvider != null;
    this.queueManagerProvider = queueManagerProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  public static Factory<ArtistPresenter> create(
      MembersInjector<ArtistPresenter> membersInjector,
      Provider<ArtistSource> artistManagerProvider,
      Provider<Device> deviceProvider,
      Provider<StreamService> queueManagerProvider,
      Provider<EventBus> eventBusProvider) {
    return new ArtistPresenterFactory(
        membersInjector, artistManagerProvider, deviceProvider, queueManagerProvider, eventBusProvider);
  }

  @Override
  public Object get() {
    // Both the raw Factory entry point and typed callers go through createArtistPresenter.
    return createArtistPresenter();
  }

  public ArtistPresenter createArtistPresenter() {
    // Members injection runs after the constructor, on the fully built presenter, and the injected
    // instance is returned.
    return MembersInjectors.injectMembers(
        membersInjector,
        new ArtistPresenter(
            artistManagerProvider.get(),
            deviceProvider.get(),
            queueManagerProvider.get(),
            eventBusProvider.get()));
  }
}
