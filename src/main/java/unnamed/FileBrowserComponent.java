/*
 * Wires FileBrowserActivity, FileBrowserFragment and SearchListFragment from a parent AppComponent
 * and a ChannelModule. initialize links AppComponent-backed factories into cached DirectoryBrowser
 * and Device providers. It then builds a browse presenter and a search presenter on those same two
 * providers, so both fragments injected through one component work against one DirectoryBrowser
 * and one Device. The activity receives only the shared preferences and the application.
 */
package unnamed;

import dagger.MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import android.content.SharedPreferences;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.FileBrowserActivity;
import com.selrirex.allconnect.android.view.fragments.FileBrowserFragment;
import com.selrirex.allconnect.android.view.fragments.SearchListFragment;

import javax.inject.Provider;

public final class FileBrowserComponent implements FileBrowserInjector {
  private Provider<SharedPreferences> preferencesProvider;

  private Provider<AllConnectApplication> applicationProvider;

  private Provider<DeviceListenerRegistry> deviceListenerRegistryProvider;

  private Provider<MediaRepository> mediaRepositoryProvider;

  private Provider<DirectoryBrowser> directoryBrowserProvider;

  private Provider<StreamService> streamServiceProvider;

  private Provider<Device> deviceProvider;

  private Provider<EventBus> eventBusProvider;

  private Provider<BrowsePresenter> browsePresenterProvider;

  private MembersInjector<FileBrowserActivity> fileBrowserActivityMembers;

  private MembersInjector<FileBrowserFragment> fileBrowserMembers;

  private Provider<SearchPresenter2> searchPresenterProvider;

  private MembersInjector<SearchListFragment> searchListMembers;

  private FileBrowserComponent(Builder builder) {
    assert builder != null;
    // Active only when assertions are enabled; build() is the only caller.
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // The MediaRepository comes from the AppComponent method getPreferences() and is looked up
    // again on each get(). A null result throws NullPointerException with the message.
    this.mediaRepositoryProvider =
        new dagger.internal.Factory<MediaRepository>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public MediaRepository get() {
            return Preconditions.checkNotNull(
                appComponent.getPreferences(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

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

    // Cached. The browse and search presenters below both receive this provider, so they use the
    // same DirectoryBrowser, created on the first get().
    this.directoryBrowserProvider =
        DoubleCheck.provider(
            DirectoryBrowserProviderFactory.create(
                builder.channelModule,
                this.mediaRepositoryProvider,
                this.deviceListenerRegistryProvider));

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

    // Built from the channel module and the session registry, and cached so both presenters share
    // one Device.
    this.deviceProvider =
        DoubleCheck.provider(
            ChannelDeviceProviderFactory.create(
                builder.channelModule, this.deviceListenerRegistryProvider));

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

    // Must follow the four providers it takes. The search presenter below takes the same four in
    // the same order, but it is cached separately.
    this.browsePresenterProvider =
        DoubleCheck.provider(
            BrowsePresenterProviderFactory.create(
                builder.channelModule,
                this.directoryBrowserProvider,
                this.streamServiceProvider,
                this.deviceProvider,
                this.eventBusProvider));

    this.fileBrowserMembers =
        FileBrowserFragment_MembersInjector.create(this.browsePresenterProvider);

    // Has its own DoubleCheck, so the browse fragment and the search fragment get different
    // presenters while still sharing the browser, stream service, device and event bus.
    this.searchPresenterProvider =
        DoubleCheck.provider(
            SearchPresenterProviderFactory.create(
                builder.channelModule,
                this.directoryBrowserProvider,
                this.streamServiceProvider,
                this.deviceProvider,
                this.eventBusProvider));

    this.searchListMembers =
        SearchListFragment_MembersInjector.create(this.searchPresenterProvider);

    // Preferences and the application are needed only by the activity injector, so they are
    // assigned just before it.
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

    this.fileBrowserActivityMembers =
        FileBrowserActivityInjector.create(
            this.preferencesProvider, this.applicationProvider);
  }

  /**
   * Returns the same activity it was given, so callers can chain the call; the fragment overloads
   * behave the same way.
   */
  @Override
  public FileBrowserActivity inject(FileBrowserActivity activity) {
    fileBrowserActivityMembers.injectMembers(activity);
    return activity;
  }

  @Override
  public FileBrowserFragment inject(FileBrowserFragment fragment) {
    fileBrowserMembers.injectMembers(fragment);
    return fragment;
  }

  @Override
  public SearchListFragment inject(SearchListFragment fragment) {
    searchListMembers.injectMembers(fragment);
    return fragment;
  }

  public static final class Builder {
    private ChannelModule channelModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder setChannelModule(ChannelModule channelModule) {
      this.channelModule = Preconditions.checkNotNull(channelModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * channelModule is checked first. Because the setters already reject null, these checks only
     * catch a setter that was never called.
     */
    public FileBrowserInjector build() {
      if (channelModule == null) {
        throw new IllegalStateException(ChannelModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new FileBrowserComponent(this);
    }
  }
}
