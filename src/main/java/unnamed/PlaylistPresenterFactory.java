/*
 * Creates PlaylistPresenter objects for dependency injection. Each call to get or newInstance
 * draws one value from each of the four providers and passes them to the presenter's constructor.
 * It then hands the new presenter to the members injector before returning it. Nothing is cached,
 * so two calls give two separate presenters.
 */
package unnamed;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import de.greenrobot.event.EventBus;
import javax.inject.Provider;

/**
 * Builds a new PlaylistPresenter on every get(), pulling fresh values from each provider. No
 * instance is cached.
 */
public final class PlaylistPresenterFactory implements Factory
{
    /**
     * Applied to each new presenter after its constructor has run, to fill the members that are
     * not set through the constructor.
     */
    private final MembersInjector<PlaylistPresenter> membersInjector;

    private final Provider<PlaylistSource> playlistSourceProvider;

    private final Provider<Device> deviceProvider;

    private final Provider<StreamService> streamServiceProvider;

    private final Provider<EventBus> eventBusProvider;

    public PlaylistPresenterFactory(MembersInjector<PlaylistPresenter> membersInjector
        , Provider<PlaylistSource> playlistSourceProvider
        , Provider<Device> deviceProvider
        , Provider<StreamService> streamServiceProvider
        , Provider<EventBus> eventBusProvider)
    {
        // These asserts fire only when assertions are enabled. Otherwise a null provider fails
        // only later, when newInstance calls its get.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert playlistSourceProvider != null;
        this.playlistSourceProvider = playlistSourceProvider;
        assert deviceProvider != null;
        this.deviceProvider = deviceProvider;
        assert streamServiceProvider != null;
        this.streamServiceProvider = streamServiceProvider;
        assert eventBusProvider != null;
        this.eventBusProvider = eventBusProvider;
    }

    /**
     * Static entry point that wires the five dependencies. The result is typed as
     * Factory<PlaylistPresenter>, although the class implements the raw Factory.
     */
    public static Factory<PlaylistPresenter> create(MembersInjector<PlaylistPresenter> membersInjector
        , Provider<PlaylistSource> playlistSourceProvider
        , Provider<Device> deviceProvider
        , Provider<StreamService> streamServiceProvider
        , Provider<EventBus> eventBusProvider)
    {
        return new PlaylistPresenterFactory(membersInjector
            , playlistSourceProvider
            , deviceProvider
            , streamServiceProvider
            , eventBusProvider);
    }

    /**
     * Raw Factory method that delegates to newInstance, so callers get a PlaylistPresenter typed
     * as Object.
     */
    @Override
    public Object get()
    {
        return newInstance();
    }

    public PlaylistPresenter newInstance()
    {
        // Java evaluates arguments left to right, so the providers are called in this order:
        // source, device, stream service, event bus.
        return MembersInjectors.injectMembers(membersInjector, new PlaylistPresenter(playlistSourceProvider.get()
            , deviceProvider.get()
            , streamServiceProvider.get()
            , eventBusProvider.get()));
    }
}
