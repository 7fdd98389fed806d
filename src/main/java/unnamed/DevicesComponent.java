/*
 * Wires the device list activity, the URL parsing dialog and the battery-save fragment from a
 * parent AppComponent and a SessionModule. It also acts as parent for two child scopes, the photo
 * player and the full-screen player. The children are non-static inner classes, so they read this
 * component's provider fields directly and each adds one cached presenter. DeviceDiscovery,
 * DevicesPresenter and OnlineSourcePresenter are cached at this level. As a result, the device
 * list and every player child created from one component share a single DeviceDiscovery, while
 * each child instance keeps its own presenter.
 */
package unnamed;

import dagger.MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import android.content.SharedPreferences;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.activities.DevicesActivity;
import com.selrirex.allconnect.android.view.activities.FullScreenPlayerActivity;
import com.selrirex.allconnect.android.view.activities.PhotoPlayerActivity;
import com.selrirex.allconnect.android.view.dialogs.UrlParsingDialog;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;

import java.util.Map;

import javax.inject.Provider;

public final class DevicesComponent implements DevicesInjector {
  private Provider<SharedPreferences> preferencesProvider;

  private Provider<AllConnectApplication> applicationProvider;

  private Provider<DeviceListenerRegistry> deviceListenerRegistryProvider;

  private Provider<Map<StreamToken, StreamController>> deviceMapProvider;

  private Provider<EventBus> eventBusProvider;

  private Provider<LocalDevice> localDeviceProvider;

  private Provider<DeviceDiscovery> deviceDiscoveryProvider;

  private Provider<DevicesPresenter> devicesPresenterProvider;

  private MembersInjector<DevicesActivity> devicesActivityMembers;

  private Provider<StreamService> streamServiceProvider;

  private Provider<AlbumArtLoader> albumArtLoaderProvider;

  private MembersInjector<BatterySaveModeFragment> batterySaveMembers;

  private Provider<OnlineSourcePresenter> onlineSourcePresenterProvider;

  private MembersInjector<UrlParsingDialog> urlDialogMembers;

  private DevicesComponent(Builder builder) {
    assert builder != null;
    // Active only with assertions enabled; only build() calls this private constructor.
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // Like every AppComponent-backed factory here, this one calls the getter on each get() and
    // throws NullPointerException with the message if the getter returns null.
    this.applicationProvider =
        new dagger.internal.Factory<AllConnectApplication>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public AllConnectApplication get() {
            return Preconditions.checkNotNull(
                appComponent.getApplication(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Cached, so every UrlParsingDialog injected through this component shares one
    // OnlineSourcePresenter built from the session module and the application.
    this.onlineSourcePresenterProvider =
        DoubleCheck.provider(
            OnlineSourcePresenterProviderFactory.create(builder.sessionModule, this.applicationProvider));

    this.urlDialogMembers =
        UrlParsingDialogMembersInjector.create(this.onlineSourcePresenterProvider);

    this.eventBusProvider =
        new dagger.internal.Factory<EventBus>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public EventBus get() {
            return Preconditions.checkNotNull(
                appComponent.getEventBus(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.batterySaveMembers =
        BatterySaveModeFragmentMembersInjector.create(this.eventBusProvider);

    this.deviceListenerRegistryProvider =
        new dagger.internal.Factory<DeviceListenerRegistry>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public DeviceListenerRegistry get() {
            return Preconditions.checkNotNull(
                appComponent.getSessionManager(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.localDeviceProvider =
        new dagger.internal.Factory<LocalDevice>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public LocalDevice get() {
            return Preconditions.checkNotNull(
                appComponent.getLocalDevice(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Cached once per component. Both child scopes receive this same provider, so the device list
    // and all players created from this component use one DeviceDiscovery.
    this.deviceDiscoveryProvider =
        DoubleCheck.provider(
            DeviceDiscoveryProviderFactory.create(
                builder.sessionModule,
                this.applicationProvider,
                this.deviceListenerRegistryProvider,
                this.localDeviceProvider));

    // The map from StreamToken to StreamController is fetched from AppComponent on each get();
    // this class neither copies nor caches it.
    this.deviceMapProvider =
        new dagger.internal.Factory<Map<StreamToken, StreamController>>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public Map<StreamToken, StreamController> get() {
            return Preconditions.checkNotNull(
                appComponent.getStreamTokens(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // DevicesPresenter takes discovery, the stream map, the event bus and the application, so all
    // four providers are assigned above this line.
    this.devicesPresenterProvider =
        DoubleCheck.provider(
            DevicesPresenterProviderFactory.create(
                builder.sessionModule,
                this.deviceDiscoveryProvider,
                this.deviceMapProvider,
                this.eventBusProvider,
                this.applicationProvider));

    // Read by the DevicesActivity injector and also by the full-screen child scope.
    this.preferencesProvider =
        new dagger.internal.Factory<SharedPreferences>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public SharedPreferences get() {
            return Preconditions.checkNotNull(
                appComponent.getSharedPreferences(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.devicesActivityMembers =
        DevicesActivityInjector.create(
            this.devicesPresenterProvider, this.applicationProvider, this.preferencesProvider);

    // Only the child scopes read this provider and the album art loader provider below. Children
    // can be created only after the constructor returns, so both fields are assigned by the time a
    // child reads them.
    this.streamServiceProvider =
        new dagger.internal.Factory<StreamService>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public StreamService get() {
            return Preconditions.checkNotNull(
                appComponent.getService(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.albumArtLoaderProvider =
        new dagger.internal.Factory<AlbumArtLoader>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public AlbumArtLoader get() {
            return Preconditions.checkNotNull(
                appComponent.getHelper(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
  }

  /**
   * Each call builds a new child with its own cached presenter. For example, two calls give two
   * PhotoPlayerPresenters, while two injections through one child share one presenter. A null
   * module throws NullPointerException in the child's constructor.
   */
  @Override
  public PhotoPlayerComponent photoPlayerComponent(PhotoPlayerModule photoPlayerModule) {
    return new PhotoPlayerSubcomponentImpl(photoPlayerModule);
  }

  @Override
  public FullScreenPlayerSubcomponent fullScreenPlayerSubcomponent(
      FullScreenPlayerModule fullScreenPlayerModule) {
    return new FullScreenPlayerSubcomponentImpl(fullScreenPlayerModule);
  }

  @Override
  public DevicesActivity inject(DevicesActivity activity) {
    devicesActivityMembers.injectMembers(activity);
    return activity;
  }

  @Override
  public UrlParsingDialog inject(UrlParsingDialog dialog) {
    urlDialogMembers.injectMembers(dialog);
    return dialog;
  }

  @Override
  public BatterySaveModeFragment inject(BatterySaveModeFragment fragment) {
    batterySaveMembers.injectMembers(fragment);
    return fragment;
  }

  /**
   * Child scope for the photo player. It holds one cached presenter and reuses the parent's
   * discovery, event bus, stream service, application and battery-save injector.
   */
  final class PhotoPlayerSubcomponentImpl implements PhotoPlayerComponent {
    private Provider<PhotoPlayerPresenter> photoPlayerPresenterProvider;

    private MembersInjector<PhotoPlayerActivity> photoPlayerActivityMembers;

    private final PhotoPlayerModule photoPlayerModule;

    private PhotoPlayerSubcomponentImpl(PhotoPlayerModule photoPlayerModule) {
      // The module is stored before initialize runs because initialize passes it to the presenter
      // factory; in the reverse order the factory would receive null.
      this.photoPlayerModule = Preconditions.checkNotNull(photoPlayerModule);
      initialize();
    }

    private void initialize() {
      // Cached per child instance; the factory combines this child's module with the parent's
      // shared discovery, event bus and stream service.
      this.photoPlayerPresenterProvider =
          DoubleCheck.provider(
              ControllerFactory.create(
                  photoPlayerModule,
                  DevicesComponent.this.deviceDiscoveryProvider,
                  DevicesComponent.this.eventBusProvider,
                  DevicesComponent.this.streamServiceProvider));

      this.photoPlayerActivityMembers =
          PhotoPlayerActivityInjector.create(
              DevicesComponent.this.applicationProvider,
              photoPlayerPresenterProvider);
    }

    @Override
    public PhotoPlayerActivity inject(PhotoPlayerActivity activity) {
      photoPlayerActivityMembers.injectMembers(activity);
      return activity;
    }

    @Override
    public BatterySaveModeFragment inject(BatterySaveModeFragment fragment) {
      // Uses the parent's battery-save injector, so the fragment is wired the same way here as in
      // the parent.
      batterySaveMembers.injectMembers(fragment);
      return fragment;
    }
  }

  final class FullScreenPlayerSubcomponentImpl
      implements FullScreenPlayerSubcomponent {
    private Provider<QueuePlayerPresenter> fullScreenPlayerPresenterProvider;

    private MembersInjector<FullScreenPlayerActivity> fullScreenPlayerActivityMembers;

    private final FullScreenPlayerModule fullScreenPlayerModule;

    private FullScreenPlayerSubcomponentImpl(FullScreenPlayerModule fullScreenPlayerModule) {
      // As in the photo child, the module must be set before initialize reads it.
      this.fullScreenPlayerModule = Preconditions.checkNotNull(fullScreenPlayerModule);
      initialize();
    }

    private void initialize() {
      // Cached per child; the argument order here differs from the photo child and follows this
      // factory's parameters.
      this.fullScreenPlayerPresenterProvider =
          DoubleCheck.provider(
              QueuePlayerPresenterProviderFactory.create(
                  fullScreenPlayerModule,
                  DevicesComponent.this.deviceDiscoveryProvider,
                  DevicesComponent.this.streamServiceProvider,
                  DevicesComponent.this.eventBusProvider));

      // Combines the parent's preferences, application and album art loader with this child's
      // cached queue presenter.
      this.fullScreenPlayerActivityMembers =
          FullScreenPlayerActivityInjector.create(
              DevicesComponent.this.preferencesProvider,
              fullScreenPlayerPresenterProvider,
              DevicesComponent.this.applicationProvider,
              DevicesComponent.this.albumArtLoaderProvider);
    }

    @Override
    public FullScreenPlayerActivity inject(FullScreenPlayerActivity activity) {
      fullScreenPlayerActivityMembers.injectMembers(activity);
      return activity;
    }

    @Override
    public BatterySaveModeFragment inject(BatterySaveModeFragment fragment) {
      batterySaveMembers.injectMembers(fragment);
      return fragment;
    }
  }

  public static final class Builder {
    private SessionModule sessionModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * No setter exists for sessionModule, so build() always creates a new SessionModule here. Only
     * appComponent is required, and if it is missing, build() throws IllegalStateException.
     */
    public DevicesInjector build() {
      if (sessionModule == null) {
        this.sessionModule = new SessionModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DevicesComponent(this);
    }
  }
}
