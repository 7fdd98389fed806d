/*
 * Supplies the PageFactory chosen by ContentModule.createMediaFragment; it needs no providers
 * because the choice depends only on the module's source and media types, and unsupported
 * combinations make get() throw IllegalArgumentException from the module.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentFactory implements Factory<PageFactory> {
    private final ContentModule module;

    public FragmentFactory(ContentModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<PageFactory> create(ContentModule module) {
        return new FragmentFactory(module);
    }

    @Override
    public PageFactory get() {
        return provideMediaFragment();
    }

    public PageFactory provideMediaFragment() {
        return Preconditions.checkNotNull(
                module.createMediaFragment(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
