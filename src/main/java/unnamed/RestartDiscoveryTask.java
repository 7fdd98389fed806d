/*
 * Runnable wrapper that calls restartDiscovery on the given manager when run. The private
 * constructor makes create the only way to build one.
 */
package unnamed;

/**
 * Runs ChromecastDiscoveryManager.restartDiscovery (posted to the main thread).
 */
final class RestartDiscoveryTask implements Runnable {

    private final ChromecastDiscoveryManager manager;

    private RestartDiscoveryTask(ChromecastDiscoveryManager manager) {
        this.manager = manager;
    }

    static Runnable create(ChromecastDiscoveryManager manager) {
        return new RestartDiscoveryTask(manager);
    }

    @Override
    public void run() {
        manager.restartDiscovery();
    }
}
