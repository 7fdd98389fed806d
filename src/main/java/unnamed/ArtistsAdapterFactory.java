/*
 * Supplies an ArtistsAdapter by resolving the application and passing it to
 * ContentModule.createArtistsAdapter. Every get() builds a new adapter, and with it a new
 * AlbumArtLoader read from a string resource, because neither this factory nor the module keeps
 * the result.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.adapters.ArtistsAdapter;

import javax.inject.Provider;

public final class ArtistsAdapterFactory implements Factory<ArtistsAdapter> {
    private final ContentModule module;

    private final Provider<AllConnectApplication> applicationProvider;

    public ArtistsAdapterFactory(ContentModule module, Provider<AllConnectApplication> applicationProvider) {
        // Assertions only take effect with assertions enabled at runtime.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public ArtistsAdapter get() {
        return provideArtistsAdapter();
    }

    public static Factory<ArtistsAdapter> create(ContentModule module, Provider<AllConnectApplication> applicationProvider) {
        return new ArtistsAdapterFactory(module, applicationProvider);
    }

    public ArtistsAdapter provideArtistsAdapter() {
        // A null return from the module is turned into a NullPointerException carrying this
        // message.
        return Preconditions.checkNotNull(
                module.createArtistsAdapter(applicationProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
