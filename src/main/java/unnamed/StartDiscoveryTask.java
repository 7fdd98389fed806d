/*
 * Runnable wrapper that is made only through create, which returns it as a plain Runnable.
 */
package unnamed;

/**
 * Runs ChromecastDiscoveryManager.startDiscovery (posted to the main thread).
 */
final class StartDiscoveryTask implements Runnable {

    private final ChromecastDiscoveryManager manager;

    private StartDiscoveryTask(ChromecastDiscoveryManager manager) {
        this.manager = manager;
    }

    static Runnable create(ChromecastDiscoveryManager manager) {
        return new StartDiscoveryTask(manager);
    }

    @Override
    public void run() {
        // Each run calls startDiscovery again on the same manager.
        manager.startDiscovery();
    }
}
