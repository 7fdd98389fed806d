/*
 * Provides a MiniPlayerPresenter by resolving an EventBus and a StreamService and passing them to
 * ServiceModule.createMiniPlayerPresenter. Each get() resolves both providers again and asks the
 * module for a new presenter; a null result is rejected with a NullPointerException.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class TimerFactory implements Factory<MiniPlayerPresenter> {
    private final ServiceModule module;

    private final Provider<EventBus> clockProvider;

    private final Provider<StreamService> configProvider;

    public TimerFactory(
            ServiceModule module,
            Provider<EventBus> clockProvider,
            Provider<StreamService> configProvider) {
        // Enforced only with assertions enabled; otherwise a null provider fails inside
        // provideTimer.
        assert module != null;
        this.module = module;
        assert clockProvider != null;
        this.clockProvider = clockProvider;
        assert configProvider != null;
        this.configProvider = configProvider;
    }

    @Override
    public MiniPlayerPresenter get() {
        return provideTimer();
    }

    public static Factory<MiniPlayerPresenter> create(
            ServiceModule module,
            Provider<EventBus> clockProvider,
            Provider<StreamService> configProvider) {
        return new TimerFactory(module, clockProvider, configProvider);
    }

    public MiniPlayerPresenter provideTimer() {
        // The EventBus is resolved before the StreamService, so an exception from the clock
        // provider means the StreamService provider is never consulted.
        return Preconditions.checkNotNull(
                module.createMiniPlayerPresenter(
                        clockProvider.get(),
                        configProvider.get()
                ),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
