package unnamed;

import java.util.LinkedHashMap;

/**
 * Items of the old version's caches, by id.
 */
public class ItemCache<T> extends LinkedHashMap<String, T> {
}
