/*
 * Supplies a PlaylistsAdapter by resolving the application and passing it to
 * ContentModule.createPlaylistsAdapter. Every get() builds a new adapter along with a new
 * AlbumArtLoader read from a string resource, since neither this factory nor the module keeps the
 * result.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.adapters.PlaylistsAdapter;

import javax.inject.Provider;

public final class PlaylistsAdapterFactory implements Factory<PlaylistsAdapter> {
    private final ContentModule module;

    private final Provider<AllConnectApplication> applicationProvider;

    public PlaylistsAdapterFactory(ContentModule module, Provider<AllConnectApplication> applicationProvider) {
        // Checked only when the JVM runs with assertions enabled.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public PlaylistsAdapter get() {
        return providePlaylistsAdapter();
    }

    public static Factory<PlaylistsAdapter> create(ContentModule module, Provider<AllConnectApplication> applicationProvider) {
        return new PlaylistsAdapterFactory(module, applicationProvider);
    }

    public PlaylistsAdapter providePlaylistsAdapter() {
        // A null from the module is turned into a NullPointerException with this message instead
        // of being injected.
        return Preconditions.checkNotNull(
                module.createPlaylistsAdapter(applicationProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
