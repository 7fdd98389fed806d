/*
 * Immutable record of one remote service: its type, id and control URL. ProtocolInfoCallback
 * passes one to ActionInvocation when it builds its action.
 */
package unnamed;

import java.net.URL;

/**
 * A service of a remote device, as its description lists it.
 */
public class RemoteService {

    private final String serviceType;
    private final String serviceId;
    private final URL controlUrl;

    public RemoteService(String serviceType, String serviceId, URL controlUrl) {
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.controlUrl = controlUrl;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceId() {
        return serviceId;
    }

    public URL getControlUrl() {
        return controlUrl;
    }
}
