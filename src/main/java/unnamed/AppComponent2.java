/*
 * Dagger component that wires the app-wide object graph from an AppModule and a ServiceModule. The
 * constructor builds every provider and members injector once, in initialize. Getters call
 * provider.get(), and the inject methods fill the fields of instances created elsewhere. A
 * provider wrapped in DoubleCheck creates its object on first use and returns that same object
 * afterwards, while an unwrapped one calls its factory every time.
 */
package unnamed;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import android.content.SharedPreferences;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.services.MediaPlayerService;
import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;

import java.util.Map;

public final class AppComponent2 implements AppComponent {
    private javax.inject.Provider<EventBus> eventBusProvider;
    private javax.inject.Provider<java.util.Map<StreamToken,StreamController>> streamTokensProvider;
    private MembersInjector<MediaPlayerService> mediaPlayerServiceMembers;
    private javax.inject.Provider<DeviceListenerRegistry> sessionProvider;
    private javax.inject.Provider<ControllerRegistry> authProvider;
    private javax.inject.Provider<AllConnectApplication> applicationProvider;
    private javax.inject.Provider<MediaRepository> preferencesProvider;
    private javax.inject.Provider<EventBus> secondaryEventBusProvider;
    private javax.inject.Provider<LocalDevice> localDeviceProvider;
    private javax.inject.Provider<MiniPlayerPresenter> playerProvider;
    private javax.inject.Provider<StreamService> serviceProvider;
    private MembersInjector<MiniPlayerFragment> miniPlayerMembers;
    private javax.inject.Provider<AlbumArtLoader> helperProvider;
    private MembersInjector<AllConnectApplication> applicationMembers;
    private javax.inject.Provider<BillingConfig> settingsProvider;
    private javax.inject.Provider<BillingManager> storageProvider;
    private javax.inject.Provider<SharedPreferences> sharedPrefsProvider;

    /**
     * Reached only through AppComponentBuilder.build, which has already checked appModule.
     */
    private AppComponent2(AppComponentBuilder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static AppComponentBuilder newBuilder() {
        return new AppComponentBuilder();
    }

    private void initialize(final AppComponentBuilder builder) {

        // Order matters: each provider is assigned before any factory that receives it, because
        // the factory keeps the reference passed in, and a field still null here would be captured
        // as null.
        this.eventBusProvider = DoubleCheck.provider(BatterySaverProviderFactory.create(builder.appModule));
        this.streamTokensProvider = DoubleCheck.provider(DeviceMapProviderFactory.create(builder.appModule));
        this.mediaPlayerServiceMembers = MediaPlayerServiceMembersInjector.create(eventBusProvider,
                streamTokensProvider);
        this.sessionProvider = DoubleCheck.provider(DeviceListenerRegistryProviderFactory.create(builder.appModule));
        this.authProvider = DoubleCheck.provider(ControllerRegistryProviderFactory.create(builder.appModule));
        // Not cached, so every get goes to the module's factory again.
        this.applicationProvider = ApplicationFactory.create(builder.appModule);
        this.preferencesProvider = DoubleCheck.provider(MediaRepositoryProviderFactory.create(builder.appModule,
                applicationProvider));
        // Also uncached, unlike the other event bus provider.
        this.secondaryEventBusProvider = SecondaryBatterySaverProviderFactory.create(builder.appModule);
        this.localDeviceProvider = DoubleCheck.provider(LocalDeviceProviderFactory.create(builder.appModule));
        // One cached service, built from the ServiceModule and the eight providers above, all of
        // which must already be set.
        this.serviceProvider = DoubleCheck.provider(ConfigFactory.create(builder.uiModule,
                sessionProvider,
                authProvider,
                preferencesProvider,
                secondaryEventBusProvider,
                eventBusProvider, streamTokensProvider,
                applicationProvider,
                localDeviceProvider));
        // Comes after serviceProvider, which it takes; it is uncached, so each MiniPlayerFragment
        // injection asks the factory again.
        this.playerProvider = TimerFactory.create(builder.uiModule,
                eventBusProvider,
                serviceProvider);
        this.helperProvider = DoubleCheck.provider(AudioDatabaseFactory.create(builder.appModule));
        this.miniPlayerMembers = MiniPlayerFragment_MembersInjector.create(playerProvider,
                helperProvider);
        this.applicationMembers = ApplicationMembersInjector.create(eventBusProvider,
                sessionProvider,
                streamTokensProvider);
        this.settingsProvider = DoubleCheck.provider(BillingConfigProviderFactory.create(builder.appModule));
        // Depends on the cached BillingConfig provider, so settingsProvider is assigned first.
        this.storageProvider = DoubleCheck.provider(BillingManagerFactory.create(builder.appModule, settingsProvider));
        this.sharedPrefsProvider = DoubleCheck.provider(SharedPreferencesProviderFactory.create(builder.appModule,
                applicationProvider));
    }


    @Override
    public EventBus getEventBus() {
        // Goes through the cached provider, so every call returns the same EventBus that
        // MediaPlayerService and the application receive by injection.
        return eventBusProvider.get();
    }


    @Override
    public Map<StreamToken, StreamController> getStreamTokens() {
        return streamTokensProvider.get();
    }


    @Override
    public MediaPlayerService inject(MediaPlayerService instance) {
        // Fills the service's fields from the event bus and stream map providers; returning the
        // instance lets callers chain the call.
        mediaPlayerServiceMembers.injectMembers(instance);
        return instance;
    }

    @Override
    public DeviceListenerRegistry getSessionManager() {
        return sessionProvider.get();
    }


    @Override
    public MediaRepository getPreferences() {
        return preferencesProvider.get();
    }


    @Override
    public AllConnectApplication getApplication() {
        // The provider is uncached, so the result comes from the module on every call.
        return applicationProvider.get();
    }

    @Override
    public LocalDevice getLocalDevice() {
        return localDeviceProvider.get();
    }


    @Override
    public MiniPlayerFragment injectMiniPlayerFragment(MiniPlayerFragment instance) {
        miniPlayerMembers.injectMembers(instance);
        return instance;
    }


    @Override
    public AllConnectApplication injectApplication(AllConnectApplication instance) {
        applicationMembers.injectMembers(instance);
        return instance;
    }


    @Override
    public AlbumArtLoader getHelper() {
      return helperProvider.get();
    }

    @Override
    public StreamService getService() {
        return serviceProvider.get();
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return sharedPrefsProvider.get();
    }

    @Override
    public BillingManager getStorage() {
        return this.storageProvider.get();
    }

    public static final class AppComponentBuilder {
        private AppModule appModule;
        private ServiceModule uiModule;

        private AppComponentBuilder() {
        }

        /**
         * appModule is required. The builder has no setter for uiModule, so a default ServiceModule is
         * always used.
         */
        public AppComponent build() {

            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }

            if (uiModule == null) {
                this.uiModule = new ServiceModule();
            }


            return new AppComponent2(this);
        }

        public AppComponentBuilder setAppModule(AppModule module) {
            // Null is rejected here at once, so build's own null check only catches a builder
            // whose setter was never called.
            this.appModule = Preconditions.checkNotNull(module);
            return this;
        }
    }


}
