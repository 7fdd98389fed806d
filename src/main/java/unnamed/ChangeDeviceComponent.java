/*
 * Wires the objects a ChangeDeviceActivity needs, using Dagger providers fed from a parent
 * AppComponent and an AppModule2. The Builder collects both inputs and build() checks them. The
 * constructor then runs initialize once, which links each provider to the providers it depends on.
 * Values taken from AppComponent are looked up again on each get(). DeviceRepository and
 * ChangeDevicePresenter are wrapped in DoubleCheck, so one component instance hands out one of
 * each, and inject() fills the activity through the injector built last.
 */
package unnamed;

import dagger.MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.ChangeDeviceActivity;

import javax.inject.Provider;

public final class ChangeDeviceComponent implements ChangeDeviceInjector {
  private Provider<DeviceListenerRegistry> preferencesProvider;

  private Provider<AllConnectApplication> applicationProvider;

  private Provider<LocalDevice> contextProvider;

  private Provider<DeviceRepository> deviceRepositoryProvider;

  private Provider<EventBus> eventBusProvider;

  private Provider<ChangeDevicePresenter> changeDeviceViewModelProvider;

  private MembersInjector<ChangeDeviceActivity> changeDeviceInjector;

  private Provider<StreamService> settingsProvider;

  private ChangeDeviceComponent(Builder builder) {
    assert builder != null;
    // The assert runs only when the JVM has assertions enabled; the constructor is private and
    // build() always passes its own builder.
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // Each anonymous factory copies builder.appComponent into its own field when it is created and
    // calls the matching getter on every get(), so nothing is cached here. A null result raises
    // NullPointerException with this message when get() runs, not when build() runs.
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

    this.preferencesProvider =
        new dagger.internal.Factory<DeviceListenerRegistry>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public DeviceListenerRegistry get() {
            return Preconditions.checkNotNull(
                appComponent.getSessionManager(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.contextProvider =
        new dagger.internal.Factory<LocalDevice>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public LocalDevice get() {
            return Preconditions.checkNotNull(
                appComponent.getLocalDevice(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // The three providers passed here must already be assigned, because Java passes the fields'
    // current values; moving this statement above them would hand null providers to the factory.
    // DoubleCheck keeps the first repository produced and returns it on every later get().
    this.deviceRepositoryProvider =
        DoubleCheck.provider(
            DeviceRepositoryProviderFactory.create(
                builder.appModule,
                this.applicationProvider,
                this.preferencesProvider,
                this.contextProvider));

    this.settingsProvider =
        new dagger.internal.Factory<StreamService>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public StreamService get() {
            return Preconditions.checkNotNull(
                appComponent.getService(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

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

    // The presenter is built on the cached repository plus the stream service and event bus, and
    // is itself cached, so every activity injected through one component instance gets the same
    // presenter.
    this.changeDeviceViewModelProvider =
        DoubleCheck.provider(
            ChangeDevicePresenterProviderFactory.create(
                builder.appModule,
                this.deviceRepositoryProvider,
                this.settingsProvider,
                this.eventBusProvider));

    // This comes last because it needs the presenter provider; inject() relies on this field being
    // set.
    this.changeDeviceInjector =
        ChangeDeviceActivityInjector.create(this.changeDeviceViewModelProvider);
  }

  @Override
  public ChangeDeviceActivity inject(ChangeDeviceActivity activity) {
    changeDeviceInjector.injectMembers(activity);
    return activity;
  }

  public static final class Builder {
    private AppModule2 appModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public ChangeDeviceComponent.Builder setAppModule(AppModule2 appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public ChangeDeviceComponent.Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Both inputs are required. For example, with the module set but no AppComponent, this throws
     * IllegalStateException whose message starts with AppComponent's canonical name.
     */
    public ChangeDeviceInjector build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule2.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new ChangeDeviceComponent(this);
    }
  }
}
