/*
 * Device kinds. DefaultSourceDiscovery keeps only MEDIASERVER devices.
 */
package unnamed;

public enum DeviceType {
    AIRPLAY,
    CHROMECAST,
    DLNA,
    MEDIASERVER,
    FIRETV,
    ALLCONNECT_RECEIVER,
    ROKU
}
