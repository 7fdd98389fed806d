/*
 * Supplies a TrackPresenter, named here as a slideshow adapter, by resolving the content, device,
 * StreamService and EventBus providers and passing them to ContentModule.createSlideshowPresenter.
 * Each get() creates a new presenter from freshly resolved values; a null from the module is
 * turned into a NullPointerException.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class SlideshowAdapterFactory implements Factory<TrackPresenter> {
    private final ContentModule module;

    private final Provider<MediaLoader> contentProvider;

    private final Provider<Device> sourceProvider;

    private final Provider<StreamService> configProvider;

    private final Provider<EventBus> timerProvider;

    public SlideshowAdapterFactory(
            ContentModule module,
            Provider<MediaLoader> contentProvider,
            Provider<Device> sourceProvider,
            Provider<StreamService> configProvider,
            Provider<EventBus> timerProvider) {
        // These asserts run only with assertions enabled; a null provider otherwise fails in
        // provideSlideshowAdapter.
        assert module != null;
        this.module = module;
        assert contentProvider != null;
        this.contentProvider = contentProvider;
        assert sourceProvider != null;
        this.sourceProvider = sourceProvider;
        assert configProvider != null;
        this.configProvider = configProvider;
        assert timerProvider != null;
        this.timerProvider = timerProvider;
    }

    @Override
    public TrackPresenter get() {
        return provideSlideshowAdapter();
    }

    /**
     * Same effect as the constructor, typed as Factory<TrackPresenter> so callers need only the
     * interface.
     */
    public static Factory<TrackPresenter> create(
            ContentModule module,
            Provider<MediaLoader> contentProvider,
            Provider<Device> sourceProvider,
            Provider<StreamService> configProvider,
            Provider<EventBus> timerProvider) {
        return new SlideshowAdapterFactory(module, contentProvider, sourceProvider, configProvider, timerProvider);
    }

    public TrackPresenter provideSlideshowAdapter() {
        // Providers are resolved left to right (content, source, config, timer); the content
        // provider can throw IllegalArgumentException for unsupported type combinations, in which
        // case the later three are not consulted.
        return Preconditions.checkNotNull(
                module.createSlideshowPresenter(
                        contentProvider.get(),
                        sourceProvider.get(),
                        configProvider.get(),
                        timerProvider.get()
                ),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
