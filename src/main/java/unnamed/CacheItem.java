package unnamed;

/**
 * An entry of the old version's item caches.
 */
public class CacheItem {
}
