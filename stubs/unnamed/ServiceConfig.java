package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old streaming SDK's service set-up: the application id and name it registers, and
 * the receivers it keeps connected.
 */
public class ServiceConfig {
    private static ServiceConfig instance;
    private final Context context;
    private final List<Device2> devices = new ArrayList<>();
    private String applicationId;
    private String applicationName;
    private boolean running = true;

    private ServiceConfig(Context context) {
        this.context = context;
    }

    public static synchronized ServiceConfig getInstance() {
        if (instance == null) {
            instance = new ServiceConfig(null);
        }
        return instance;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void addDevice(Device2 device) {
        devices.add(device);
    }

    public void removeDevice(Device2 device) {
        devices.remove(device);
    }

    public List<Device2> getDevices() {
        return devices;
    }

    public void disconnectAll() throws ServiceException {
        if (!running) {
            throw new ServiceException("Service is shut down");
        }
        devices.clear();
    }

    public void shutdown() throws ServiceException {
        if (!running) {
            throw new ServiceException("Service is shut down");
        }
        devices.clear();
        running = false;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ServiceConfig build() {
            instance = new ServiceConfig(context);
            return instance;
        }
    }
}
