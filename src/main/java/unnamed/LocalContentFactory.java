package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

/**
 * Supplies the MediaLoader by passing the repository and the application to
 * ContentModule.createContent. The loader type follows the module's source type, so a FACEBOOK
 * module yields a PhotoVideoSource here even though the class is named for local content.
 * Unsupported type combinations throw IllegalArgumentException out of get().
 */
public final class LocalContentFactory implements Factory<MediaLoader> {
    private final ContentModule module;

    private final Provider<MediaRepository> mediaItemProvider;

    private final Provider<AllConnectApplication> applicationProvider;

    public LocalContentFactory(
            ContentModule module,
            Provider<MediaRepository> mediaItemProvider,
            Provider<AllConnectApplication> applicationProvider) {
        // Runs only with assertions enabled; a null provider otherwise fails at the first get().
        assert module != null;
        this.module = module;
        assert mediaItemProvider != null;
        this.mediaItemProvider = mediaItemProvider;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public MediaLoader get() {
        return provideContent();
    }

    public static Factory<MediaLoader> create(
            ContentModule module,
            Provider<MediaRepository> mediaItemProvider,
            Provider<AllConnectApplication> applicationProvider) {
        return new LocalContentFactory(module, mediaItemProvider, applicationProvider);
    }

    public MediaLoader provideContent() {
        // The application is resolved even for FACEBOOK sources, where createFacebookContent
        // ignores it; a null loader becomes a NullPointerException.
        return Preconditions.checkNotNull(
                module.createContent(
                        mediaItemProvider.get(),
                        applicationProvider.get()
                ),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
