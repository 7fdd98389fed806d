/*
 * Supplies a Storage by resolving the application and passing it to
 * StorageModule.createStorageSource, which constructs a DefaultStorage. Nothing is cached, so
 * every get() builds a new one; a null from the module becomes a NullPointerException.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class StorageFactory implements Factory<Storage> {
    private final StorageModule module;

    private final Provider<AllConnectApplication> applicationProvider;

    public StorageFactory(StorageModule module, Provider<AllConnectApplication> applicationProvider) {
        // Checked only with assertions enabled; a null provider otherwise fails at the first
        // get().
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Storage get() {
        return provideStorage();
    }

    public static Factory<Storage> create(StorageModule module, Provider<AllConnectApplication> applicationProvider) {
        return new StorageFactory(module, applicationProvider);
    }

    public Storage provideStorage() {
        return Preconditions.checkNotNull(
                module.createStorageSource(applicationProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
