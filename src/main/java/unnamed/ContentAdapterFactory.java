/*
 * Supplies a PlaylistSource by resolving the MediaRepository provider and passing it to
 * ContentModule.createContentAdapter, which constructs a LocalPlaylistSource whatever media or
 * source type the module holds.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContentAdapterFactory implements Factory<PlaylistSource> {
    private final ContentModule module;

    private final Provider<MediaRepository> mediaItemProvider;

    public ContentAdapterFactory(
            ContentModule module,
            Provider<MediaRepository> mediaItemProvider) {
        assert module != null;
        this.module = module;
        assert mediaItemProvider != null;
        this.mediaItemProvider = mediaItemProvider;
    }

    @Override
    public PlaylistSource get() {
        return provideContentAdapter();
    }

    public static Factory<PlaylistSource> create(
            ContentModule module,
            Provider<MediaRepository> mediaItemProvider) {
        return new ContentAdapterFactory(module, mediaItemProvider);
    }

    public PlaylistSource provideContentAdapter() {
        // Each call yields a new source; a null from the module becomes a NullPointerException
        // with this message.
        return Preconditions.checkNotNull(
                module.createContentAdapter(
                        mediaItemProvider.get()
                ),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
