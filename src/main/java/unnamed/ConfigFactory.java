/*
 * Assembles the StreamService by resolving seven providers and passing their values, together with
 * one unresolved EventBus provider, to ServiceModule.createStreamService. get() delegates to
 * provideConfig, and each call resolves the providers again and asks the module for a new service,
 * so any single-instance guarantee must come from outside this factory. A null result from the
 * module is turned into a NullPointerException by checkNotNull.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;

import java.util.Map;

import javax.inject.Provider;

public final class ConfigFactory implements Factory<StreamService> {
    private final ServiceModule module;

    private final Provider<DeviceListenerRegistry> storageProvider;

    private final Provider<ControllerRegistry> cacheProvider;

    private final Provider<MediaRepository> mediaItemProvider;

    /**
     * Both EventBus providers share one type; the constructor and create take timer before clock,
     * and swapping them at a call site still compiles, so the order has to be matched by hand.
     */
    private final Provider<EventBus> timerProvider;

    /**
     * Unlike timerProvider, this provider is resolved inside provideConfig, so the module receives
     * a concrete EventBus for this parameter.
     */
    private final Provider<EventBus> clockProvider;

    /**
     * Resolved once per provideConfig call; the service receives whatever map instance this
     * provider returns at that moment.
     */
    private final Provider<Map<StreamToken, StreamController>> tokenMapProvider;

    private final Provider<AllConnectApplication> applicationProvider;

    private final Provider<LocalDevice> preferencesProvider;

    public ConfigFactory(
            ServiceModule module,
            Provider<DeviceListenerRegistry> storageProvider,
            Provider<ControllerRegistry> cacheProvider,
            Provider<MediaRepository> mediaItemProvider,
            Provider<EventBus> timerProvider,
            Provider<EventBus> clockProvider,
            Provider<Map<StreamToken, StreamController>> tokenMapProvider,
            Provider<AllConnectApplication> applicationProvider,
            Provider<LocalDevice> preferencesProvider) {
        // Checked only when assertions are enabled; a null provider otherwise fails later, when
        // provideConfig calls get() on it.
        assert module != null;
        this.module = module;
        assert storageProvider != null;
        this.storageProvider = storageProvider;
        assert cacheProvider != null;
        this.cacheProvider = cacheProvider;
        assert mediaItemProvider != null;
        this.mediaItemProvider = mediaItemProvider;
        assert timerProvider != null;
        this.timerProvider = timerProvider;
        assert clockProvider != null;
        this.clockProvider = clockProvider;
        assert tokenMapProvider != null;
        this.tokenMapProvider = tokenMapProvider;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert preferencesProvider != null;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public StreamService get() {
        return provideConfig();
    }

    public static Factory<StreamService> create(
            ServiceModule module,
            Provider<DeviceListenerRegistry> storageProvider,
            Provider<ControllerRegistry> cacheProvider,
            Provider<MediaRepository> mediaItemProvider,
            Provider<EventBus> timerProvider,
            Provider<EventBus> clockProvider,
            Provider<Map<StreamToken, StreamController>> tokenMapProvider,
            Provider<AllConnectApplication> applicationProvider,
            Provider<LocalDevice> preferencesProvider) {
        return new ConfigFactory(module, storageProvider, cacheProvider, mediaItemProvider, timerProvider, clockProvider, tokenMapProvider, applicationProvider, preferencesProvider);
    }

    public StreamService provideConfig() {
        // Java evaluates these arguments left to right before createStreamService runs, so if any
        // provider throws, the later ones are not consulted and no service is built.
        return Preconditions.checkNotNull(
                module.createStreamService(
                        storageProvider.get(),
                        cacheProvider.get(),
                        mediaItemProvider.get(),
                        // handed over as a provider, not as an instance
                        timerProvider,
                        clockProvider.get(),
                        tokenMapProvider.get(),
                        applicationProvider.get(),
                        preferencesProvider.get()
                ),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
