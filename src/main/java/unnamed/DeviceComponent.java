/*
 * Wires four screens, DeviceActivity, DmsSelectionDialog, BatterySaveModeFragment and
 * MiniPlayerFragment, from a parent AppComponent and a ConnectionModule. initialize first builds
 * factories backed by AppComponent, then the module factories that consume them, then one
 * MembersInjector per screen, and each inject overload runs the matching injector.
 * SourcesPresenter and MainMenuPresenter are wrapped in DoubleCheck, so all injections through one
 * component share them. The other providers assigned here keep no instance in this class.
 */
package unnamed;

import dagger.MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.DeviceActivity;
import com.selrirex.allconnect.android.view.dialogs.DmsSelectionDialog;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;
import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;

import javax.inject.Provider;

public final class DeviceComponent implements DeviceInjector {
  private Provider<DeviceListenerRegistry> deviceListenerRegistryProvider;

  private Provider<Device> deviceProvider;

  private Provider<SourceDiscovery> sourceDiscoveryProvider;

  private Provider<SourcesPresenter> sourcesPresenterProvider;

  private MembersInjector<DmsSelectionDialog> dmsSelectionMembers;

  private Provider<AllConnectApplication> applicationProvider;

  private Provider<LocalDevice> localDeviceProvider;

  private Provider<MainMenuPresenter> mainMenuPresenterProvider;

  private MembersInjector<DeviceActivity> deviceActivityMembers;

  private Provider<StreamService> streamServiceProvider;

  private Provider<AlbumArtLoader> albumArtLoaderProvider;

  private Provider<MiniPlayerPresenter> miniPlayerPresenterProvider;

  private MembersInjector<MiniPlayerFragment> miniPlayerMembers;

  private Provider<EventBus> eventBusProvider;

  private MembersInjector<BatterySaveModeFragment> batterySaveMembers;

  private DeviceComponent(Builder builder) {
    // Active only when assertions are enabled; the private constructor is reached only from
    // build().
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // The event bus and stream service providers are assigned first because the mini player
    // presenter factory below takes them. Java passes the fields' current values, so a later
    // assignment would leave that factory holding null.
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

    // This provider is not wrapped in DoubleCheck, so this class stores no presenter; whether each
    // get() yields a new one depends on the factory. MembersInjectors.noOp() injects nothing into
    // the presenter after it is built.
    this.miniPlayerPresenterProvider =
        MiniPlayerPresenterFactory.create(
            MembersInjectors.noOp(), this.eventBusProvider, this.streamServiceProvider);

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

    // The fragment receives the presenter and the AppComponent's album art loader, which comes
    // from getHelper().
    this.miniPlayerMembers =
        MiniPlayerFragment_MembersInjector.create(
            this.miniPlayerPresenterProvider, this.albumArtLoaderProvider);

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

    // Source discovery is left uncached here, and so is the device below. Only the presenters
    // built on them are cached.
    this.sourceDiscoveryProvider =
        SourceDiscoveryProviderFactory.create(
            builder.deviceModule, this.deviceListenerRegistryProvider);

    // Cached: every DmsSelectionDialog injected through one component instance receives the same
    // SourcesPresenter, built on the first get().
    this.sourcesPresenterProvider =
        DoubleCheck.provider(
            SourcesPresenterProviderFactory.create(builder.deviceModule, this.sourceDiscoveryProvider));

    this.dmsSelectionMembers =
        DmsSelectionDialogMembersInjector.create(this.sourcesPresenterProvider);

    // Needs only the event bus; one injector serves every BatterySaveModeFragment passed to
    // inject.
    this.batterySaveMembers =
        BatterySaveModeFragmentMembersInjector.create(this.eventBusProvider);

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

    // Combines the module with the session registry and the local device, both of which are
    // fetched from AppComponent on each call.
    this.deviceProvider =
        DeviceProviderFactory.create(
            builder.deviceModule,
            this.deviceListenerRegistryProvider,
            this.localDeviceProvider);

    // Cached, so a DeviceActivity injected twice through the same component sees one
    // MainMenuPresenter, built on the device, stream service and event bus.
    this.mainMenuPresenterProvider =
        DoubleCheck.provider(
            MainMenuPresenterProviderFactory.create(
                builder.deviceModule,
                this.deviceProvider,
                this.streamServiceProvider,
                this.eventBusProvider));

    this.deviceActivityMembers =
        DeviceActivityInjector.create(
            this.applicationProvider, this.mainMenuPresenterProvider);
  }

  /**
   * Returns the same activity it was given once its members are set, so callers can chain the
   * call; the other inject overloads behave the same way.
   */
  @Override
  public DeviceActivity inject(DeviceActivity activity) {
    deviceActivityMembers.injectMembers(activity);
    return activity;
  }

  @Override
  public DmsSelectionDialog inject(DmsSelectionDialog dialog) {
    dmsSelectionMembers.injectMembers(dialog);
    return dialog;
  }

  @Override
  public BatterySaveModeFragment inject(BatterySaveModeFragment fragment) {
    batterySaveMembers.injectMembers(fragment);
    return fragment;
  }

  @Override
  public MiniPlayerFragment inject(MiniPlayerFragment fragment) {
    miniPlayerMembers.injectMembers(fragment);
    return fragment;
  }

  public static final class Builder {
    private ConnectionModule deviceModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder setDeviceModule(ConnectionModule deviceModule) {
      this.deviceModule = Preconditions.checkNotNull(deviceModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * deviceModule is checked before appComponent, so when both are missing the message names
     * ConnectionModule. The setters already reject null, so these checks only catch a setter that
     * was never called.
     */
    public DeviceInjector build() {
      if (deviceModule == null) {
        throw new IllegalStateException(ConnectionModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DeviceComponent(this);
    }
  }
}
