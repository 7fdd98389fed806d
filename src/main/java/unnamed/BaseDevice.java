package unnamed;

import java.util.Set;

/**
 * Devices are compared by what they describe, so subclasses must implement equals and hashCode
 * consistently. requiresPassword is false, and setPassword does nothing unless overridden.
 */
public abstract class BaseDevice {

    /**
     * type of this device
     */
    protected DeviceType deviceType;

    /**
     * @return an unique id for this device
     */
    public abstract String getID();

    /**
     * get list of media types that this device supports
     * 
     * @return set of media types
     */
    public abstract Set<MediaType2> getProtocols();

    /**
     * Test if the given object describes the same device as this object.
     *
     * @param obj
     *            The object to compare with
     * @return <code>true</code> if the object is equal, <code>false</code> if
     *         not
     */
    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();

    /**
     * gets device type
     * @return Returns DeviceType
     */
    public DeviceType getDeviceType(){
        return deviceType;
    }

    /**
     * test if we need a password to connecting this device
     */
    public boolean requiresPassword() {
        return false;
    }

    /**
     * optionally set password for devices that require one
     * @param password
     */
    public void setPassword(String password) {}
}
