package unnamed;

/**
 * Receives the devices the AirPlay resolvers build.
 */
interface AirPlayDeviceListener {

    void onDeviceFound(AirPlayDeviceInfo deviceInfo);
}
