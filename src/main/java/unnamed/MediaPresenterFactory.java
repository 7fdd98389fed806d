/*
 * Builds the SearchPresenter2 by resolving seven providers and passing the values to
 * ContentModule.createMediaPresenter, which builds a SearchPresenter from them. Nothing is cached:
 * each get() resolves every provider again and creates a new presenter. The content value comes
 * from a MediaLoader provider whose construction can throw for unsupported type combinations, and
 * that exception propagates out of get(); a null presenter from the module becomes a
 * NullPointerException.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class MediaPresenterFactory implements Factory<SearchPresenter2> {
    private final ContentModule module;

    private final Provider<Device> sourceProvider;

    private final Provider<StreamService> configProvider;

    /**
     * Despite its name this provider supplies the LibraryService, which the module passes as
     * SearchPresenter's first constructor argument.
     */
    private final Provider<LibraryService> fragmentProvider;

    private final Provider<MediaLoader> contentProvider;

    private final Provider<ArtistSource> selectorProvider;

    private final Provider<PlaylistSource> adapterProvider;

    private final Provider<EventBus> timerProvider;

    public MediaPresenterFactory(
            ContentModule module,
            Provider<Device> sourceProvider,
            Provider<StreamService> configProvider,
            Provider<LibraryService> fragmentProvider,
            Provider<MediaLoader> contentProvider,
            Provider<ArtistSource> selectorProvider,
            Provider<PlaylistSource> adapterProvider,
            Provider<EventBus> timerProvider) {
        // Assertions are checked only when enabled at runtime; without them a null provider is
        // stored and fails inside provideMediaPresenter.
        assert module != null;
        this.module = module;
        assert sourceProvider != null;
        this.sourceProvider = sourceProvider;
        assert configProvider != null;
        this.configProvider = configProvider;
        assert fragmentProvider != null;
        this.fragmentProvider = fragmentProvider;
        assert contentProvider != null;
        this.contentProvider = contentProvider;
        assert selectorProvider != null;
        this.selectorProvider = selectorProvider;
        assert adapterProvider != null;
        this.adapterProvider = adapterProvider;
        assert timerProvider != null;
        this.timerProvider = timerProvider;
    }

    @Override
    public SearchPresenter2 get() {
        return provideMediaPresenter();
    }

    /**
     * Same effect as the constructor, returned as the Factory interface; the argument order must
     * match the constructor's, which several providers would not catch, because each slot has its
     * own type only.
     */
    public static Factory<SearchPresenter2> create(
            ContentModule module,
            Provider<Device> sourceProvider,
            Provider<StreamService> configProvider,
            Provider<LibraryService> fragmentProvider,
            Provider<MediaLoader> contentProvider,
            Provider<ArtistSource> selectorProvider,
            Provider<PlaylistSource> adapterProvider,
            Provider<EventBus> timerProvider) {
        return new MediaPresenterFactory(module, sourceProvider, configProvider, fragmentProvider, contentProvider, selectorProvider, adapterProvider, timerProvider);
    }

    public SearchPresenter2 provideMediaPresenter() {
        // Arguments are evaluated left to right in the module method's order (source, config,
        // fragment, content, selector, adapter, timer); if the content provider throws, source,
        // config and fragment have already been resolved and the rest are skipped.
        return Preconditions.checkNotNull(
                module.createMediaPresenter(
                        sourceProvider.get(),
                        configProvider.get(),
                        fragmentProvider.get(),
                        contentProvider.get(),
                        selectorProvider.get(),
                        adapterProvider.get(),
                        timerProvider.get()
                ),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
