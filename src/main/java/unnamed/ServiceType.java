package unnamed;

/**
 * A service type; a short name such as "ConnectionManager" stands for
 * urn:schemas-upnp-org:service:ConnectionManager:1.
 */
public class ServiceType {

    private final String type;

    public ServiceType(String type) {
        this.type = type.startsWith("urn:") ? type : "urn:schemas-upnp-org:service:" + type + ":1";
    }

    /**
     * The same service at this version or a later one.
     */
    public boolean implementedBy(String serviceType) {
        int cut = type.lastIndexOf(':');
        if (serviceType == null || !serviceType.startsWith(type.substring(0, cut + 1))) {
            return false;
        }
        try {
            return Integer.parseInt(serviceType.substring(cut + 1)) >= Integer.parseInt(type.substring(cut + 1));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return type;
    }
}
