/*
 * Holds one UpnpService for the whole process, with every read and write of it under a single
 * lock. Tasks given to schedule before start are queued, then run outside the lock once start has
 * created and started the service; after that, schedule runs them at once on the caller's thread.
 * start also registers a preference listener that pushes a changed target to the running control
 * point, and a second start only retargets the running stack. stop shuts the service down and
 * clears it, so getUpnpService throws and schedule queues again until the next start.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selrirex.streambels.R;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the running UPnP stack. SSDP searches go to the addresses in the preference "ssdp_target"
 * (host:port, comma separated), by default the string resource ssdp_target, the SSDP multicast
 * group. A change of the preference applies to the next search.
 */
public final class UpnpEnvironment {

    private static final UpnpEnvironment instance = new UpnpEnvironment();

    private final Object lock = new Object();
    /**
     * Filled only while upnpService is null, and emptied by the start that creates the service.
     */
    private final List<UpnpDiscoveryController.RetryTask> scheduled = new ArrayList<>();
    private UpnpService upnpService;
    private SharedPreferences.OnSharedPreferenceChangeListener targetListener;

    private UpnpEnvironment() {
    }

    public static UpnpEnvironment getInstance() {
        return instance;
    }

    /**
     * Static access for callers without the instance: it throws NOT_INITIALIZED instead of
     * returning null before start or after stop.
     */
    public static UpnpService getUpnpService() throws CacheException {
        synchronized (instance.lock) {
            if (instance.upnpService == null) {
                throw new CacheException(ErrorCode2.NOT_INITIALIZED, "UPnP service is not started");
            }
            return instance.upnpService;
        }
    }

    /**
     * Exposes the monitor so a caller can hold it across several calls, keeping start and stop out
     * in the meantime.
     */
    public Object getLock() {
        return lock;
    }

    public ControlPoint getControlPoint() {
        synchronized (lock) {
            return upnpService != null ? upnpService.getControlPoint() : null;
        }
    }

    /**
     * Runs the task once the stack is started.
     */
    public void schedule(UpnpDiscoveryController.RetryTask task) {
        synchronized (lock) {
            if (upnpService == null) {
                scheduled.add(task);
                return;
            }
        }
        // Runs outside the lock, so a long task does not hold up start, stop or other callers.
        task.execute();
    }

    /**
     * Starts the stack, or points the running one at this context's setting.
     */
    public void start(final Context context) throws SocketException {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String target = preferences.getString("ssdp_target", context.getString(R.string.ssdp_target));
        List<UpnpDiscoveryController.RetryTask> tasks;
        synchronized (lock) {
            // Each start makes a new listener and keeps it in the field, because SharedPreferences
            // holds its change listeners only weakly.
            targetListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Fetches the control point under the lock on every change, so a change after
                    // stop finds null and is ignored.
                    ControlPoint controlPoint = getControlPoint();
                    if ("ssdp_target".equals(key) && controlPoint != null) {
                        controlPoint.setTargets(preferences.getString(key, context.getString(R.string.ssdp_target)));
                    }
                }
            };
            preferences.registerOnSharedPreferenceChangeListener(targetListener);
            if (upnpService != null) {
                // Already running: only the targets change, and no second service is made.
                upnpService.getControlPoint().setTargets(target);
                return;
            }
            UpnpService service = new UpnpService(target);
            // If start throws SocketException, upnpService stays null and the queued tasks stay
            // queued for a later start.
            service.start();
            upnpService = service;
            // The queue is copied and cleared under the lock and the copy runs outside it, so each
            // queued task runs once, without the lock held.
            tasks = new ArrayList<>(scheduled);
            scheduled.clear();
        }
        for (UpnpDiscoveryController.RetryTask task : tasks) {
            task.execute();
        }
    }

    public void stop() {
        synchronized (lock) {
            if (upnpService != null) {
                upnpService.shutdown();
                upnpService = null;
            }
        }
    }
}
