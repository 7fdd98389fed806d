package unnamed;

/**
 * Holds the local media provider, registered by MediaStoreHelper when that class is loaded.
 */
abstract class ProviderRegistry {
    private static ProviderRegistry provider;

    static void register(ProviderRegistry instance) {
        provider = instance;
    }

    static ProviderRegistry get() {
        return provider;
    }
}
