/*
 * Supplies an ArtistSource by resolving the MediaRepository provider and passing it to
 * ContentModule.createContentSelector, which constructs a LocalArtistSource whatever media or
 * source type the module holds.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContentSelectorFactory implements Factory<ArtistSource> {
    private final ContentModule module;

    private final Provider<MediaRepository> mediaItemProvider;

    public ContentSelectorFactory(
            ContentModule module,
            Provider<MediaRepository> mediaItemProvider) {
        assert module != null;
        this.module = module;
        assert mediaItemProvider != null;
        this.mediaItemProvider = mediaItemProvider;
    }

    @Override
    public ArtistSource get() {
        return provideContentSelector();
    }

    public static Factory<ArtistSource> create(
            ContentModule module,
            Provider<MediaRepository> mediaItemProvider) {
        return new ContentSelectorFactory(module, mediaItemProvider);
    }

    public ArtistSource provideContentSelector() {
        // Each call yields a new source; a null from the module becomes a NullPointerException
        // with this message.
        return Preconditions.checkNotNull(
                module.createContentSelector(
                        mediaItemProvider.get()
                ),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
