/*
 * Supplies a PhotoListPresenter by resolving the content, device, StreamService and EventBus
 * providers and passing them to ContentModule.createPlaybackPresenter. Each get() builds a new
 * presenter from freshly resolved values, and a null from the module becomes a
 * NullPointerException rather than an injected null.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class SlideshowPresenterFactory implements Factory<PhotoListPresenter> {
    private final ContentModule module;

    private final Provider<MediaLoader> contentProvider;

    private final Provider<Device> sourceProvider;

    private final Provider<StreamService> configProvider;

    private final Provider<EventBus> timerProvider;

    public SlideshowPresenterFactory(
            ContentModule module,
            Provider<MediaLoader> contentProvider,
            Provider<Device> sourceProvider,
            Provider<StreamService> configProvider,
            Provider<EventBus> timerProvider) {
        // These asserts are checked only with assertions enabled; a null provider otherwise fails
        // in provideSlideshowPresenter.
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
    public PhotoListPresenter get() {
        return provideSlideshowPresenter();
    }

    /**
     * Same effect as the constructor, returned as Factory<PhotoListPresenter>.
     */
    public static Factory<PhotoListPresenter> create(
            ContentModule module,
            Provider<MediaLoader> contentProvider,
            Provider<Device> sourceProvider,
            Provider<StreamService> configProvider,
            Provider<EventBus> timerProvider) {
        return new SlideshowPresenterFactory(module, contentProvider, sourceProvider, configProvider, timerProvider);
    }

    public PhotoListPresenter provideSlideshowPresenter() {
        // Arguments resolve left to right (content, source, config, timer); an
        // IllegalArgumentException from the MediaLoader provider for an unsupported type
        // combination stops the rest and propagates out of get().
        return Preconditions.checkNotNull(
                module.createPlaybackPresenter(
                        contentProvider.get(),
                        sourceProvider.get(),
                        configProvider.get(),
                        timerProvider.get()
                ),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
