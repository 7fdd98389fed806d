/*
 * Builds MusicListPresenter instances for dependency injection. Each request pulls a library
 * service, device, stream service and event bus from the stored providers, constructs the
 * presenter with them and then runs the members injector on it. create is a static shorthand for
 * the constructor.
 */
package unnamed;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class MusicListPresenterFactory implements Factory
{
    private final MembersInjector<MusicListPresenter> membersInjector;

    private final Provider<LibraryService> libraryServiceProvider;

    private final Provider<Device> deviceManagerProvider;

    private final Provider<StreamService> streamServiceProvider;

    private final Provider<EventBus> sessionProvider;

    public MusicListPresenterFactory(MembersInjector<MusicListPresenter> membersInjector
        , Provider<LibraryService> libraryServiceProvider
        , Provider<Device> deviceManagerProvider
        , Provider<StreamService> streamServiceProvider
        , Provider<EventBus> sessionProvider)
    {
        // Null arguments are rejected only when assertions are enabled; otherwise a null is stored
        // and fails later, when get is called.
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

    public static Factory<MusicListPresenter> create(MembersInjector<MusicListPresenter> membersInjector
        , Provider<LibraryService> libraryServiceProvider
        , Provider<Device> deviceManagerProvider
        , Provider<StreamService> streamServiceProvider
        , Provider<EventBus> sessionProvider)
    {
        return new MusicListPresenterFactory(membersInjector
            , libraryServiceProvider
            , deviceManagerProvider
            , streamServiceProvider
            , sessionProvider);
    }

    /**
     * Returns Object because the class implements Factory without a type argument; newInstance
     * gives the typed result.
     */
    @Override
    public Object get()
    {
        return newInstance();
    }

    public MusicListPresenter newInstance()
    {
        // Every call asks each provider again, so whether instances are shared depends on the
        // providers themselves. Field injection runs after the constructor has finished.
        return MembersInjectors.injectMembers(membersInjector, new MusicListPresenter(libraryServiceProvider.get()
            , deviceManagerProvider.get()
            , streamServiceProvider.get()
            , sessionProvider.get()));
    }
}
