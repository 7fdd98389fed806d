package unnamed;

import android.content.SharedPreferences;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.services.MediaPlayerService;
import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;

import java.util.Map;

/**
 * Created only through newBuilder(), since the constructor is private.
 */
public final class AppComponent2 implements AppComponent {
    private javax.inject.Provider<BatterySaver> eventBusProvider;
    private javax.inject.Provider<java.util.Map<StreamToken,StreamController>> streamTokensProvider;
    private avq<MediaPlayerService> mediaPlayerServiceMembers;
    private javax.inject.Provider<DeviceListenerRegistry> sessionProvider;
    private javax.inject.Provider<ControllerRegistry> authProvider;
    private javax.inject.Provider<AllConnectApplication> applicationProvider;
    private javax.inject.Provider<MediaRepository> preferencesProvider;
    private javax.inject.Provider<BatterySaver> secondaryEventBusProvider;
    private javax.inject.Provider<LocalDevice> localDeviceProvider;
    private javax.inject.Provider<MiniPlayerPresenter> playerProvider;
    private javax.inject.Provider<StreamService> serviceProvider;
    private avq<MiniPlayerFragment> miniPlayerMembers;
    private javax.inject.Provider<AlbumArtLoader> helperProvider;
    private avq<AllConnectApplication> applicationMembers;
    private javax.inject.Provider<Settings> settingsProvider;
    private javax.inject.Provider<Storage> storageProvider;
    private javax.inject.Provider<SharedPreferences> sharedPrefsProvider;

    private AppComponent2(AppComponentBuilder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static AppComponentBuilder newBuilder() {
        return new AppComponentBuilder();
    }

    /**
     * Order matters, because each provider is built before the ones that take it. For example,
     * applicationProvider comes before preferencesProvider and sharedPrefsProvider, and
     * eventBusProvider comes before the member injectors.
     */
    private void initialize(final AppComponentBuilder builder) {

        this.eventBusProvider = avs.d(BatterySaverProviderFactory.create(builder.appModule));
        this.streamTokensProvider = avs.d(DeviceMapProviderFactory.create(builder.appModule));
        this.mediaPlayerServiceMembers = MediaPlayerServiceMembersInjector.create(eventBusProvider,
                streamTokensProvider);
        this.sessionProvider = avs.d(DeviceListenerRegistryProviderFactory.create(builder.appModule));
        this.authProvider = avs.d(ControllerRegistryProviderFactory.create(builder.appModule));
        // applicationProvider, secondaryEventBusProvider and playerProvider are not passed through
        // avs.d, unlike their neighbours. Keep that difference when reordering.
        this.applicationProvider = ApplicationFactory.create(builder.appModule);
        this.preferencesProvider = avs.d(MediaRepositoryProviderFactory.create(builder.appModule,
                applicationProvider));
        this.secondaryEventBusProvider = SecondaryBatterySaverProviderFactory.create(builder.appModule);
        this.localDeviceProvider = avs.d(LocalDeviceProviderFactory.create(builder.appModule));
        // Takes eight providers, so it must follow all of them, and playerProvider must follow it.
        this.serviceProvider = avs.d(ConfigFactory.create(builder.uiModule,
                sessionProvider,
                authProvider,
                preferencesProvider,
                secondaryEventBusProvider,
                eventBusProvider, streamTokensProvider,
                applicationProvider,
                localDeviceProvider));
        this.playerProvider = TimerFactory.create(builder.uiModule,
                eventBusProvider,
                serviceProvider);
        this.helperProvider = avs.d(AudioDatabaseFactory.create(builder.appModule));
        this.miniPlayerMembers = MiniPlayerFragment_MembersInjector.create(playerProvider,
                helperProvider);
        this.applicationMembers = ApplicationMembersInjector.create(eventBusProvider,
                sessionProvider,
                streamTokensProvider);
        this.settingsProvider = avs.d(SettingsProviderFactory.create(builder.appModule));
        // settingsProvider must already be set.
        this.storageProvider = avs.d(BillingManagerFactory.create(builder.appModule, settingsProvider));
        this.sharedPrefsProvider = avs.d(SharedPreferencesProviderFactory.create(builder.appModule,
                applicationProvider));
    }


    /**
     * Each getter calls get on its provider, so whether repeated calls share an instance depends
     * on that provider.
     */
    @Override
    public BatterySaver getEventBus() {
        return eventBusProvider.get();
    }


    @Override
    public Map<StreamToken, StreamController> getStreamTokens() {
        return streamTokensProvider.get();
    }


    /**
     * Injects into the given instance and returns that same object.
     */
    @Override
    public MediaPlayerService injectMediaPlayerService(MediaPlayerService instance) {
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
    public Storage getStorage() {
        return this.storageProvider.get();
    }

    public static final class AppComponentBuilder {
        private AppModule appModule;
        private UiModule uiModule;

        private AppComponentBuilder() {
        }

        /**
         * appModule is required. The builder has no setter for uiModule, so a default UiModule is
         * always used.
         */
        public AppComponent build() {

            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }

            if (uiModule == null) {
                this.uiModule = new UiModule();
            }


            return new AppComponent2(this);
        }

        public AppComponentBuilder setAppModule(AppModule module) {
            this.appModule = avv.I(module);
            return this;
        }
    }


}
