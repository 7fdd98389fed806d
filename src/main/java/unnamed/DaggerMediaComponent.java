/*
 * Wires the media screens: the builder takes an app component, a content module and a connection
 * module, and initialize links providers built from them into members injectors that the inject
 * methods apply to fragments, activities and the tab pager adapter. Objects the app component owns
 * (application, preferences repository, device registry, local device, stream service, event bus,
 * album art loader) are fetched through small adapter factories on every request. Most
 * repositories, adapters and several presenters are wrapped in DoubleCheck, so each is created
 * once per component. Because that cache lives in the component, each newly built component starts
 * with a fresh set.
 */
package unnamed;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.FacebookMediaContentActivity;
import com.selrirex.allconnect.android.view.activities.MediaContentActivity;
import com.selrirex.allconnect.android.view.adapters.AlbumInfoAdapter;
import com.selrirex.allconnect.android.view.adapters.ArtistsAdapter;
import com.selrirex.allconnect.android.view.adapters.PlaylistsAdapter;
import com.selrirex.allconnect.android.view.fragments.AlbumFragment;
import com.selrirex.allconnect.android.view.fragments.ArtistsFragment;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;
import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;
import com.selrirex.allconnect.android.view.fragments.PhotoFragment;
import com.selrirex.allconnect.android.view.fragments.PlaylistsFragment;
import com.selrirex.allconnect.android.view.fragments.SearchListFragment;
import com.selrirex.allconnect.android.view.fragments.SongsListFragment;
import com.selrirex.allconnect.android.view.fragments.TimelineFragment;
import com.selrirex.allconnect.android.view.fragments.VideoFragment;

import javax.inject.Provider;

public final class DaggerMediaComponent implements MediaComponent {
  /**
   * Device provider built from the connection module, device registry and local device; it is not
   * wrapped in DoubleCheck, so each get goes back to DeviceProviderFactory.
   */
  private Provider<Device> mediaSession;

  /**
   * Reads through the app component on every get; this component does not cache the application.
   */
  private Provider<AllConnectApplication> application;

  private Provider<DeviceListenerRegistry> chromecastManager;

  private Provider<LocalDevice> sessionCache;

  /**
   * Cached search presenter fed by the same song, artist and playlist repositories and media
   * loader the list screens use.
   */
  private Provider<SearchPresenter2> searchSource;

  private Provider<MediaRepository> settings;

  private Provider<MediaLoader> connectionManager;

  private Provider<StreamService> networkManager;

  /**
   * Event bus from the app component; every presenter here and the battery save fragment take it
   * from this one provider.
   */
  private Provider<EventBus> taskScheduler;

  private Provider<LibraryService> songRepository;

  private Provider<ArtistSource> artistRepository;

  private Provider<PlaylistSource> playlistRepository;

  private Provider<AlbumInfoAdapter> albumInfoAdapter;

  /**
   * Not cached: each get goes through AlbumPresenterFactory2 again, while the album info adapter
   * beside it is cached.
   */
  private Provider<AlbumQueuePresenter> albumRepository;

  private MembersInjector<AlbumFragment> albumFragmentInjector;

  private Provider<TimelinePresenter> timelineSource;

  private MembersInjector<TimelineFragment> timelineFragmentInjector;

  private Provider<PlaylistPresenter> playlistsSource;

  private Provider<PlaylistsAdapter> playlistsAdapter;

  private MembersInjector<PlaylistsFragment> playlistsFragmentInjector;

  /**
   * Cached page factory shared by every tab pager adapter this component injects.
   */
  private Provider<PageFactory> mediaStore;

  private MembersInjector<TabPagerAdapter> playerInjector;

  private Provider<TrackPresenter> videoSource;

  private MembersInjector<VideoFragment> videoFragmentInjector;

  /**
   * Album art loader from the app component, handed to both the songs list and mini player
   * injectors.
   */
  private Provider<AlbumArtLoader> audioDatabase;

  private Provider<MusicListPresenter> songsSource;

  private MembersInjector<SongsListFragment> songsListFragmentInjector;

  private Provider<PhotoListPresenter> photoSource;

  private MembersInjector<PhotoFragment> photoFragmentInjector;

  private Provider<ArtistPresenter> artistsSource;

  private Provider<ArtistsAdapter> artistsAdapter;

  private MembersInjector<ArtistsFragment> artistsFragmentInjector;

  private Provider<MiniPlayerPresenter> playbackController;

  private MembersInjector<MiniPlayerFragment> miniPlayerInjector;

  private MembersInjector<SearchListFragment> searchListFragmentInjector;

  private MembersInjector<BatterySaveModeFragment> batterySaveModeInjector;

  private MembersInjector<MediaContentActivity> mediaContentActivityInjector;

  private MembersInjector<FacebookMediaContentActivity> facebookMediaContentActivityInjector;

  private DaggerMediaComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each provider is assigned before a later line passes it on, because factories keep the
   * provider references they receive at creation; moving a line below its first use would hand a
   * null provider downstream.
   */
  private void initialize(final Builder builder) {  
    this.mediaStore =
        DoubleCheck.provider(
            FragmentFactory.create(builder.mediaModule));
    this.application =
        new Factory_AppComponent_getApplication(
          builder.appComponent);
       this.playerInjector =
            TabPagerAdapterMembersInjector.create(
              mediaStore, application);

    this.settings =
        new Factory_AppComponent_getPreferences(
          builder.appComponent);
       // The media loader is cached and later shared by the album, timeline, photo, video and
       // search presenters, so all of them read through one loader.
       this.connectionManager =
        DoubleCheck.provider(
          LocalContentFactory.create(
              builder.mediaModule, settings, application));

    this.chromecastManager =
        new Factory_AppComponent_getSessionManager(
          builder.appComponent);
       this.sessionCache =
        new Factory_AppComponent_getLocalDevice(
          builder.appComponent);
       // Combines userConfig, the connection module carrying the config id, with the device
       // registry and local device.
       this.mediaSession =
        DeviceProviderFactory.create(
          builder.userConfig, chromecastManager, sessionCache);

    this.networkManager =
        new Factory_AppComponent_getService(
          builder.appComponent);
       this.taskScheduler =
        new Factory_AppComponent_getEventBus(
          builder.appComponent);
       // MembersInjectors.noOp() means no field injection runs on the album presenter after
       // construction; unlike the timeline, photo and video presenters it is not cached.
       this.albumRepository =
        AlbumPresenterFactory2.create(
          MembersInjectors.noOp(),
          connectionManager,
          mediaSession,
          networkManager,
          taskScheduler);

    this.albumInfoAdapter =
        DoubleCheck.provider(
            AlbumInfoAdapterFactory.create(
              builder.mediaModule, application));
       this.albumFragmentInjector =
        AlbumFragmentMembersInjector.create(
          albumRepository,
          albumInfoAdapter);

    // Cached presenter from AlbumPresenterFactory, fed the content module plus the loader, device,
    // stream service and bus; the timeline fragment injector receives it.
    this.timelineSource =
        DoubleCheck.provider(
            AlbumPresenterFactory.create(
              builder.mediaModule,
              connectionManager,
              mediaSession,
              networkManager,
              taskScheduler));
       this.timelineFragmentInjector =
        TimelineFragmentMembersInjector.create(
          timelineSource);

    this.photoSource =
        DoubleCheck.provider(
            SlideshowPresenterFactory.create(
              builder.mediaModule,
              connectionManager,
              mediaSession,
              networkManager,
              taskScheduler));
       this.photoFragmentInjector =
        PhotoFragment_MembersInjector.create(
          photoSource);

    // Cached song repository; it feeds the songs presenter here and the search presenter later, so
    // both read the same repository.
    this.songRepository =
        DoubleCheck.provider(
            ContentLoaderFactory.create(
              builder.mediaModule, settings));
       // The songs presenter is not cached, so each get goes back through
       // MusicListPresenterFactory while the repository beneath it stays shared.
       this.songsSource =
        MusicListPresenterFactory.create(
          MembersInjectors.noOp(),
          songRepository,
          mediaSession,
          networkManager,
          taskScheduler);

    this.audioDatabase =
        new Factory_AppComponent_getHelper(
          builder.appComponent);
       this.songsListFragmentInjector =
        SongsListFragmentMembersInjector.create(
          songsSource,
          audioDatabase);

    // The artist repository is cached and, like the song repository, reused by the search
    // presenter.
    this.artistRepository =
        DoubleCheck.provider(
            ContentSelectorFactory.create(
              builder.mediaModule, settings));
       this.artistsSource =
        ArtistPresenterFactory.create(
          MembersInjectors.noOp(),
          artistRepository,
          mediaSession,
          networkManager,
          taskScheduler);

    this.artistsAdapter =
        DoubleCheck.provider(
            ArtistsAdapterFactory.create(
              builder.mediaModule, application));
       this.artistsFragmentInjector =
        ArtistsFragmentMembersInjector.create(
          artistsSource,
          artistsAdapter);

    // The playlist repository is cached and also reused by the search presenter.
    this.playlistRepository =
        DoubleCheck.provider(
            ContentAdapterFactory.create(
              builder.mediaModule, settings));
       this.playlistsSource =
        PlaylistPresenterFactory.create(
          MembersInjectors.noOp(),
          playlistRepository,
          mediaSession,
          networkManager,
          taskScheduler);

    this.playlistsAdapter =
        DoubleCheck.provider(
            PlaylistsAdapterFactory.create(
              builder.mediaModule, application));
       this.playlistsFragmentInjector =
        PlaylistsFragment_MembersInjector.create(
          playlistsSource,
          playlistsAdapter);

    this.videoSource =
        DoubleCheck.provider(
            SlideshowAdapterFactory.create(
              builder.mediaModule,
              connectionManager,
              mediaSession,
              networkManager,
              taskScheduler));
       this.videoFragmentInjector =
        VideoFragmentMembersInjector.create(
          videoSource);

    // The mini player presenter takes only the bus and stream service, with no content module or
    // device input, and is not cached.
    this.playbackController =
        MiniPlayerPresenterFactory.create(
          MembersInjectors.noOp(),
          taskScheduler,
          networkManager);
       this.miniPlayerInjector =
        MiniPlayerFragment_MembersInjector.create(
          playbackController,
          audioDatabase);

    // The search presenter combines the device, stream service, all three cached repositories, the
    // loader and the bus, so it can only be built after all of those fields are set.
    this.searchSource =
        DoubleCheck.provider(
            MediaPresenterFactory.create(
              builder.mediaModule,
              mediaSession,
              networkManager,
              songRepository,
              connectionManager,
              artistRepository,
              playlistRepository,
              taskScheduler));
       this.searchListFragmentInjector =
        SearchListFragment_MembersInjector.create(
          searchSource);

    // The battery save screen receives only the event bus.
    this.batterySaveModeInjector =
        BatterySaveModeFragmentMembersInjector.create(
          taskScheduler);

    // Both activity injectors take only the application provider.
    this.mediaContentActivityInjector =
        MediaContentActivityInjector.create(
          application);

    this.facebookMediaContentActivityInjector =
        FacebookMediaContentActivityInjector.create(
          application);
  }

  /**
   * Fills the page factory and application into an adapter created elsewhere; unlike the other
   * entry points it returns nothing.
   */
  @Override
  public void attach(TabPagerAdapter tabPagerAdapter) {
    playerInjector.injectMembers(tabPagerAdapter);
  }

  /**
   * Each inject method fills the given object's fields through its injector and returns the same
   * instance, so the call can sit inside an assignment.
   */
  @Override
  public AlbumFragment inject(AlbumFragment playerFragment) {
    albumFragmentInjector.injectMembers(playerFragment);
    return playerFragment;
  }

  @Override
  public MediaContentActivity injectMediaContentActivity(
      MediaContentActivity mediaContentActivity) {
    mediaContentActivityInjector.injectMembers(mediaContentActivity);
    return mediaContentActivity;
  }

  @Override
  public TimelineFragment injectInto(TimelineFragment playerFragment) {
    timelineFragmentInjector.injectMembers(playerFragment);
    return playerFragment;
  }

  @Override
  public PlaylistsFragment inject(PlaylistsFragment playerFragment) {
    playlistsFragmentInjector.injectMembers(playerFragment);
    return playerFragment;
  }

  @Override
  public VideoFragment inject(VideoFragment playerFragment) {
    videoFragmentInjector.injectMembers(playerFragment);
    return playerFragment;
  }

  @Override
  public SongsListFragment injectInto(SongsListFragment songsListFragment) {
    songsListFragmentInjector.injectMembers(songsListFragment);
    return songsListFragment;
  }

  @Override
  public PhotoFragment inject(PhotoFragment photoFragment) {
    photoFragmentInjector.injectMembers(photoFragment);
    return photoFragment;
  }

  @Override
  public ArtistsFragment inject(ArtistsFragment artistsFragment) {
    artistsFragmentInjector.injectMembers(artistsFragment);
    return artistsFragment;
  }

  @Override
  public MiniPlayerFragment inject(MiniPlayerFragment fragment) {
    miniPlayerInjector.injectMembers(fragment);
    return fragment;
  }

  @Override
  public FacebookMediaContentActivity injectFacebookMediaContentActivity(
      FacebookMediaContentActivity facebookMediaContentActivity) {
    facebookMediaContentActivityInjector.injectMembers(facebookMediaContentActivity);
    return facebookMediaContentActivity;
  }

  @Override
  public SearchListFragment inject(SearchListFragment searchListFragment) {
    searchListFragmentInjector.injectMembers(searchListFragment);
    return searchListFragment;
  }

  @Override
  public BatterySaveModeFragment inject(BatterySaveModeFragment fragment) {
    batterySaveModeInjector.injectMembers(fragment);
    return fragment;
  }

  /**
   * Collects the three inputs. Every setter rejects null with checkNotNull, and build throws
   * IllegalStateException for the first missing input, checked in the order content module,
   * connection module, app component.
   */
  public static final class Builder {
    private AppComponent appComponent;
    private ConnectionModule userConfig;
    private ContentModule mediaModule;
    
    private Builder() {  
    }
    
    /**
     * Example: with only the app component set, build fails naming ContentModule and never reaches
     * the other checks.
     */
    public MediaComponent build() {
      if (mediaModule == null) {
        throw new IllegalStateException(ContentModule.class.getCanonicalName() + " must be set");
      }
      if (userConfig == null) {
        throw new IllegalStateException(ConnectionModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      // The constructor runs initialize at once, so every provider is wired before build returns.
      return new DaggerMediaComponent(this);
    }
    
    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
    
    public Builder setUserConfig(ConnectionModule userConfig) {
      this.userConfig = Preconditions.checkNotNull(userConfig);
      return this;
    }
    
    public Builder setMediaModule(ContentModule mediaModule) {
      this.mediaModule = Preconditions.checkNotNull(mediaModule);
      return this;
    }
  }

  
  /**
   * Holds the app component and calls its getter on every get, turning a null result into a
   * NullPointerException with the component-method message; any caching of the result is up to the
   * app component.
   */
  private static class Factory_AppComponent_getApplication implements Factory<AllConnectApplication> {
    private final AppComponent appComponent;
  
    Factory_AppComponent_getApplication(AppComponent appComponent) {  
      this.appComponent = appComponent;
    }
  
    @Override
    public AllConnectApplication get() {  
      return Preconditions.checkNotNull(
              appComponent.getApplication(), "Cannot return null from a non-@Nullable component method");
    }
  }

  
  /**
   * Supplies the MediaRepository from getPreferences; it is the settings input for the media
   * loader and the three content repositories.
   */
  private static class Factory_AppComponent_getPreferences implements Factory<MediaRepository> {
    private final AppComponent appComponent;
  
    Factory_AppComponent_getPreferences(AppComponent appComponent) {  
      this.appComponent = appComponent;
    }
  
    @Override
    public MediaRepository get() {  
      return Preconditions.checkNotNull(
              appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
    }
  }

  
  /**
   * Supplies the device registry that goes into the device provider.
   */
  private static class Factory_AppComponent_getSessionManager implements Factory<DeviceListenerRegistry> {
    private final AppComponent appComponent;
  
    Factory_AppComponent_getSessionManager(AppComponent appComponent) {  
      this.appComponent = appComponent;
    }
  
    @Override
    public DeviceListenerRegistry get() {  
      return Preconditions.checkNotNull(
              appComponent.getSessionManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  
  /**
   * Supplies the local device that goes into the device provider.
   */
  private static class Factory_AppComponent_getLocalDevice implements Factory<LocalDevice> {
    private final AppComponent appComponent;
  
    Factory_AppComponent_getLocalDevice(AppComponent appComponent) {  
      this.appComponent = appComponent;
    }
  
    @Override
    public LocalDevice get() {  
      return Preconditions.checkNotNull(
              appComponent.getLocalDevice(), "Cannot return null from a non-@Nullable component method");
    }
  }

  
  /**
   * Supplies the stream service passed to every presenter built in initialize.
   */
  private static class Factory_AppComponent_getService implements Factory<StreamService> {
    private final AppComponent appComponent;
  
    Factory_AppComponent_getService(AppComponent appComponent) {  
      this.appComponent = appComponent;
    }
  
    @Override
    public StreamService get() {  
      return Preconditions.checkNotNull(
              appComponent.getService(), "Cannot return null from a non-@Nullable component method");
    }
  }

  
  /**
   * Supplies the event bus passed to every presenter and the battery save fragment.
   */
  private static class Factory_AppComponent_getEventBus implements Factory<EventBus> {
    private final AppComponent appComponent;
  
    Factory_AppComponent_getEventBus(AppComponent appComponent) {  
      this.appComponent = appComponent;
    }
  
    @Override
    public EventBus get() {  
      return Preconditions.checkNotNull(
              appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method");
    }
  }

  
  /**
   * Supplies the album art loader used by the songs list and mini player injectors.
   */
  private static class Factory_AppComponent_getHelper implements Factory<AlbumArtLoader> {
    private final AppComponent appComponent;
  
    Factory_AppComponent_getHelper(AppComponent appComponent) {  
      this.appComponent = appComponent;
    }
  
    @Override
    public AlbumArtLoader get() {  
      return Preconditions.checkNotNull(
              appComponent.getHelper(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
