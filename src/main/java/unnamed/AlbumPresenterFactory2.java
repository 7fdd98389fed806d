/*
 * Builds AlbumQueuePresenter instances for dependency injection. The constructor keeps one members
 * injector and four providers, and create simply wraps them in a new factory. Each get call asks
 * every provider for a value, constructs the presenter with those four values, and then runs the
 * members injector on the new object before returning it. Whether presenters share their
 * dependencies depends on what the providers return, because nothing is cached here.
 */
package unnamed;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class AlbumPresenterFactory2 implements Factory {
  private final MembersInjector<AlbumQueuePresenter> membersInjector;
  private final Provider<MediaLoader> contentManagerProvider;
  private final Provider<Device> deviceProvider;
  private final Provider<StreamService> queueManagerProvider;
  private final Provider<EventBus> eventBusProvider;

  public AlbumPresenterFactory2(
      MembersInjector<AlbumQueuePresenter> membersInjector,
      Provider<MediaLoader> contentManagerProvider,
      Provider<Device> deviceProvider,
      Provider<StreamService> queueManagerProvider,
      Provider<EventBus> eventBusProvider) {
    // Java assertions run only when enabled, so without them a null provider is stored anyway and
    // fails with a NullPointerException only once a presenter is built.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert contentManagerProvider != null;
    this.contentManagerProvider = contentManagerProvider;
    assert deviceProvider != null;
    this.deviceProvider = deviceProvider;
    assert queueManagerProvider != null;
    this.queueManagerProvider = queueManagerProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  public static Factory<AlbumQueuePresenter> create(
      MembersInjector<AlbumQueuePresenter> membersInjector,
      Provider<MediaLoader> contentManagerProvider,
      Provider<Device> deviceProvider,
      Provider<StreamService> queueManagerProvider,
      Provider<EventBus> eventBusProvider) {
      return new AlbumPresenterFactory2(
        membersInjector, contentManagerProvider, deviceProvider, queueManagerProvider, eventBusProvider);
  }

  @Override
  public Object get() {
    // The raw Factory entry point delegates here so that both typed and untyped callers get the
    // same construction steps.
    return createAlbumPresenter();
  }

  public AlbumQueuePresenter createAlbumPresenter() {
    // The constructor arguments are resolved first, in the order loader, device, stream service,
    // bus. Members injection then runs on the finished object, and the injected presenter is what
    // gets returned.
    return MembersInjectors.injectMembers(
        membersInjector,
        new AlbumQueuePresenter(
            contentManagerProvider.get(),
            deviceProvider.get(),
            queueManagerProvider.get(),
            eventBusProvider.get()));
  }
}
