/*
 * Supplies a LibraryService by resolving the MediaRepository provider and passing it to
 * ContentModule.createContentLoader, which constructs a LocalSongSource regardless of the module's
 * media or source type.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContentLoaderFactory implements Factory<LibraryService> {
    private final ContentModule module;

    private final Provider<MediaRepository> mediaItemProvider;

    public ContentLoaderFactory(
            ContentModule module,
            Provider<MediaRepository> mediaItemProvider) {
        assert module != null;
        this.module = module;
        assert mediaItemProvider != null;
        this.mediaItemProvider = mediaItemProvider;
    }

    @Override
    public LibraryService get() {
        return provideContentLoader();
    }

    public static Factory<LibraryService> create(
            ContentModule module,
            Provider<MediaRepository> mediaItemProvider) {
        return new ContentLoaderFactory(module, mediaItemProvider);
    }

    public LibraryService provideContentLoader() {
        // No caching: each get() builds a new LocalSongSource, and a null module result becomes a
        // NullPointerException.
        return Preconditions.checkNotNull(
                module.createContentLoader(
                        mediaItemProvider.get()
                ),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
