package unnamed;

import javax.inject.Provider;

/**
 * Each get() builds a new MiniPlayerPresenter from the current provider values and returns avu.a
 * applied to it and the injector. The null checks are assertions, so they run only when assertions
 * are enabled.
 */
public final class MiniPlayerPresenterFactory implements avt<MiniPlayerPresenter> {
  private final avq<MiniPlayerPresenter> presenterInjector;
  private final Provider<avy> eventBusProvider;
  private final Provider<StreamService> streamServiceProvider;

  public MiniPlayerPresenterFactory(avq<MiniPlayerPresenter> presenterInjector, Provider<avy> eventBusProvider, Provider<StreamService> streamServiceProvider) {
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

  public static avt<MiniPlayerPresenter> create(avq<MiniPlayerPresenter> presenterInjector, Provider<avy> eventBusProvider, Provider<StreamService> streamServiceProvider){
    return new MiniPlayerPresenterFactory(presenterInjector, eventBusProvider, streamServiceProvider);
  }

  public MiniPlayerPresenter newInstance() {
    return avu.a(presenterInjector,
        new MiniPlayerPresenter(
        eventBusProvider.get(),
        streamServiceProvider.get()));
  }
}
