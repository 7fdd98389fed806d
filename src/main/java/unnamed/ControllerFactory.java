/*
 * Provides a PhotoPlayerPresenter by resolving a DeviceDiscovery, an EventBus and a StreamService
 * and passing them to PhotoPlayerModule.createPhotoPlayer. Each get() builds a new presenter from
 * freshly resolved values, and a null from the module is rejected with a NullPointerException.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class ControllerFactory implements Factory<PhotoPlayerPresenter> {
    private final PhotoPlayerModule module;

    private final Provider<DeviceDiscovery> viewProvider;

    private final Provider<EventBus> clockProvider;

    private final Provider<StreamService> configProvider;

    public ControllerFactory(
            PhotoPlayerModule module,
            Provider<DeviceDiscovery> viewProvider,
            Provider<EventBus> clockProvider,
            Provider<StreamService> configProvider) {
        // Enforced only with assertions enabled; otherwise a null provider fails later, inside
        // provideController.
        assert module != null;
        this.module = module;
        assert viewProvider != null;
        this.viewProvider = viewProvider;
        assert clockProvider != null;
        this.clockProvider = clockProvider;
        assert configProvider != null;
        this.configProvider = configProvider;
    }

    @Override
    public PhotoPlayerPresenter get() {
        return provideController();
    }

    public static Factory<PhotoPlayerPresenter> create(
            PhotoPlayerModule module,
            Provider<DeviceDiscovery> viewProvider,
            Provider<EventBus> clockProvider,
            Provider<StreamService> configProvider) {
        return new ControllerFactory(module, viewProvider, clockProvider, configProvider);
    }

    public PhotoPlayerPresenter provideController() {
        // Providers are resolved left to right in the module method's order (view, clock, config);
        // an exception from one stops the later lookups and the presenter is not built.
        return Preconditions.checkNotNull(
                module.createPhotoPlayer(
                        viewProvider.get(),
                        clockProvider.get(),
                        configProvider.get()
                ),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
