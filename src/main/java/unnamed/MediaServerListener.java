/*
 * Told when a media server device is found or its details change.
 */
package unnamed;

public interface MediaServerListener {

    void onMediaServerAdded(Device2 device);

    void onMediaServerUpdated(Device2 device);
}
