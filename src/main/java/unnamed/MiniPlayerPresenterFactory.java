/*
 * Builds MiniPlayerPresenter instances for injection. Each get or newInstance pulls a fresh
 * EventBus and StreamService from the providers, constructs the presenter, runs the members
 * injector over it and returns it; create is the static entry point.
 */
package unnamed;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class MiniPlayerPresenterFactory implements Factory<MiniPlayerPresenter> {
  private final MembersInjector<MiniPlayerPresenter> presenterInjector;
  private final Provider<EventBus> eventBusProvider;
  private final Provider<StreamService> streamServiceProvider;

  public MiniPlayerPresenterFactory(MembersInjector<MiniPlayerPresenter> presenterInjector, Provider<EventBus> eventBusProvider, Provider<StreamService> streamServiceProvider) {
    // Java asserts run only with assertions enabled, so otherwise a null argument is stored and
    // fails at the first get.
    assert presenterInjector != null;
    this.presenterInjector = presenterInjector;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert streamServiceProvider != null;
    this.streamServiceProvider = streamServiceProvider;
  }

  @Override
  public MiniPlayerPresenter get() {
    return newInstance();
  }

  public static Factory<MiniPlayerPresenter> create(MembersInjector<MiniPlayerPresenter> presenterInjector, Provider<EventBus> eventBusProvider, Provider<StreamService> streamServiceProvider){
    return new MiniPlayerPresenterFactory(presenterInjector, eventBusProvider, streamServiceProvider);
  }

  public MiniPlayerPresenter newInstance() {
    return MembersInjectors.injectMembers(presenterInjector,
        new MiniPlayerPresenter(
        eventBusProvider.get(),
        streamServiceProvider.get()));
  }
}
