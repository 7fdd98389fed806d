/*
 * Runnable wrapper, made only through create, that calls stopDiscovery on the manager each time it
 * runs.
 */
package unnamed;

/**
 * Runs ChromecastDiscoveryManager.stopDiscovery (posted to the main thread).
 */
final class StopDiscoveryTask implements Runnable {

    private final ChromecastDiscoveryManager manager;

    private StopDiscoveryTask(ChromecastDiscoveryManager manager) {
        this.manager = manager;
    }

    static Runnable create(ChromecastDiscoveryManager manager) {
        return new StopDiscoveryTask(manager);
    }

    @Override
    public void run() {
        manager.stopDiscovery();
    }
}
