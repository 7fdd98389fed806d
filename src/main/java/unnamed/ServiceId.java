package unnamed;

/**
 * urn:{namespace}:serviceId:{id}, e.g. urn:upnp-org:serviceId:ConnectionManager. The UPnP forum's
 * namespace "schemas-upnp-org" is written "upnp-org" in service ids. Service ids carry no version.
 */
public class ServiceId {

    private final String id;

    public ServiceId(String namespace, String id) {
        this.id = "urn:" + ("schemas-upnp-org".equals(namespace) ? "upnp-org" : namespace) + ":serviceId:" + id;
    }

    public ServiceId(String namespace, String id, int version) {
        this(namespace, id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServiceId && id.equals(o.toString());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
