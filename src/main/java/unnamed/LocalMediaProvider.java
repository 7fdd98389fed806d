package unnamed;

/**
 * The provider of the phone's own media: MediaStoreHelper's loaders, reached from this package.
 */
final class LocalMediaProvider extends ProviderRegistry {
}
