package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A UPnP device: its type URN, description, services and embedded devices. Devices with the same
 * UDN are equal, and the hash code comes from the UDN, so ids made from it stay stable.
 *
 * @param <I> the description type
 * @param <D> the type of the embedded devices
 * @param <S> the service type
 */
public abstract class Connectable<I extends DeviceDescription, D extends Connectable, S extends RemoteService> {

    private final Type type;
    private final I description;
    private final List<S> services;
    private final List<D> children = new ArrayList<>();

    protected Connectable(String type, I description, List<S> services) {
        this.type = new Type(type);
        this.description = description;
        this.services = services;
    }

    public boolean isValid() {
        return description.getIdentifier() != null && type.urn != null;
    }

    public Type getType() {
        return type;
    }

    public Type getDeviceType() {
        return type;
    }

    public String getName() {
        return description.getUdn();
    }

    public abstract boolean isOnline();

    public I getDeviceDescription() {
        return description;
    }

    public abstract Object getHandler();

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public abstract D[] getChildren();

    protected List<D> childList() {
        return children;
    }

    public List<S> getServices() {
        return services;
    }

    public S findServiceById(ServiceId serviceId) {
        for (S service : services) {
            if (serviceId.toString().equals(service.getServiceId())) {
                return service;
            }
        }
        return null;
    }

    public S findServiceByType(ServiceType serviceType) {
        for (S service : services) {
            if (serviceType.implementedBy(service.getServiceType())) {
                return service;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Connectable && String.valueOf(description.getIdentifier())
                .equals(String.valueOf(((Connectable<?, ?, ?>) o).getDeviceDescription().getIdentifier()));
    }

    @Override
    public int hashCode() {
        return String.valueOf(description.getIdentifier()).hashCode();
    }

    @Override
    public String toString() {
        return type + " " + description.getUdn();
    }

    /**
     * A device type URN such as urn:schemas-upnp-org:device:MediaRenderer:1.
     */
    public static class Type {
        private final String urn;

        Type(String urn) {
            this.urn = urn;
        }

        @Override
        public String toString() {
            return urn;
        }
    }
}
