/*
 * Supplies an AlbumInfoAdapter to Dagger's object graph: get() forwards to
 * provideAlbumInfoAdapter, which resolves the application provider on every call and hands the
 * result to ContentModule.createAlbumInfoAdapter. That module method returns null for media types
 * it does not handle, and checkNotNull turns such a null into a NullPointerException with the
 * fixed message instead of injecting it.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.adapters.AlbumInfoAdapter;

import javax.inject.Provider;

public final class AlbumInfoAdapterFactory implements Factory<AlbumInfoAdapter> {
    private final ContentModule module;

    private final Provider<AllConnectApplication> applicationProvider;

    public AlbumInfoAdapterFactory(ContentModule module, Provider<AllConnectApplication> applicationProvider) {
        // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
        // stored and only fails at the first get().
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public AlbumInfoAdapter get() {
        return provideAlbumInfoAdapter();
    }

    public static Factory<AlbumInfoAdapter> create(ContentModule module, Provider<AllConnectApplication> applicationProvider) {
        return new AlbumInfoAdapterFactory(module, applicationProvider);
    }

    public AlbumInfoAdapter provideAlbumInfoAdapter() {
        return Preconditions.checkNotNull(
                module.createAlbumInfoAdapter(applicationProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
