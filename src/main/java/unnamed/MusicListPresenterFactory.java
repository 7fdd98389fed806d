package unnamed;

import javax.inject.Provider;

/**
 * Builds a new MusicListPresenter on every get(), pulling fresh values from each provider. No
 * instance is cached.
 */
public final class MusicListPresenterFactory implements avt
{
    private final avq<MusicListPresenter> membersInjector;

    private final Provider<LibraryService> libraryServiceProvider;

    private final Provider<Device> deviceManagerProvider;

    private final Provider<StreamService> streamServiceProvider;

    private final Provider<BatterySaver> sessionProvider;

    public MusicListPresenterFactory(avq<MusicListPresenter> membersInjector
        , Provider<LibraryService> libraryServiceProvider
        , Provider<Device> deviceManagerProvider
        , Provider<StreamService> streamServiceProvider
        , Provider<BatterySaver> sessionProvider)
    {
        // assert only runs when Java assertions are enabled. Otherwise a null argument is stored
        // as is and fails later in newInstance.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert libraryServiceProvider != null;
        this.libraryServiceProvider = libraryServiceProvider;
        assert deviceManagerProvider != null;
        this.deviceManagerProvider = deviceManagerProvider;
        assert streamServiceProvider != null;
        this.streamServiceProvider = streamServiceProvider;
        assert sessionProvider != null;
        this.sessionProvider = sessionProvider;
    }

    public static avt<MusicListPresenter> create(avq<MusicListPresenter> membersInjector
        , Provider<LibraryService> libraryServiceProvider
        , Provider<Device> deviceManagerProvider
        , Provider<StreamService> streamServiceProvider
        , Provider<BatterySaver> sessionProvider)
    {
        return new MusicListPresenterFactory(membersInjector
            , libraryServiceProvider
            , deviceManagerProvider
            , streamServiceProvider
            , sessionProvider);
    }

    @Override
    public Object get()
    {
        return newInstance();
    }

    /**
     * The presenter is constructed first and then passed with membersInjector to avu.a, whose
     * result is returned.
     */
    public MusicListPresenter newInstance()
    {
        return avu.a(membersInjector, new MusicListPresenter(libraryServiceProvider.get()
            , deviceManagerProvider.get()
            , streamServiceProvider.get()
            , sessionProvider.get()));
    }
}
