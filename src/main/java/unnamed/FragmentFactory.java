package unnamed;

/**
 * Supplies the page factory. It takes no providers because the choice depends only on the module's
 * fields.
 */
public final class FragmentFactory implements ObjectFactory<PageFactory> {
    private final ContentModule module;

    public FragmentFactory(ContentModule module) {
        assert module != null;
        this.module = module;
    }

    public static ObjectFactory<PageFactory> create(ContentModule module) {
        return new FragmentFactory(module);
    }

    @Override
    public PageFactory get() {
        return provideMediaFragment();
    }

    /**
     * Throws IllegalArgumentException from the module for Facebook audio, before this null check
     * is reached.
     */
    public PageFactory provideMediaFragment() {
        return Preconditions.checkNotNull(
                module.createMediaFragment(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
