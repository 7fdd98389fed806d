/*
 * Models one AirPlay receiver with a fixed name and address, changeable AirPlay and RAOP ports,
 * and a password flag with its password. getID joins the name and host address. equals and
 * hashCode both use only that id, so two reports of the same receiver fall into one set or map
 * entry even when their ports differ. getProtocols builds the media types from the ports: audio
 * always, and video and images only when an AirPlay port is known.
 */
package unnamed;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

/**
 * An AirPlay receiver. Its id comes from name and address, so the AirPlay and RAOP reports of one
 * receiver share it. A port of 0 means that service was not reported.
 */
public class AirPlayDeviceInfo extends BaseDevice {

    private final String name;
    private final InetAddress inetAddress;
    private int airPlayPort;
    private int raopPort;
    private boolean passwordProtected;
    private String password;

    public AirPlayDeviceInfo(String name, InetAddress inetAddress, int airPlayPort, int raopPort) {
        this.name = name;
        this.inetAddress = inetAddress;
        this.airPlayPort = airPlayPort;
        this.raopPort = raopPort;
        this.deviceType = DeviceType.AIRPLAY;
    }

    public String getDeviceName() {
        return name;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }

    public int getAirPlayPort() {
        return airPlayPort;
    }

    public void setAirPlayPort(int airPlayPort) {
        this.airPlayPort = airPlayPort;
    }

    public int getRaopPort() {
        return raopPort;
    }

    public void setRaopPort(int raopPort) {
        this.raopPort = raopPort;
    }

    public void setPasswordProtected(boolean passwordProtected) {
        this.passwordProtected = passwordProtected;
    }

    @Override
    public boolean requiresPassword() {
        return passwordProtected;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String getID() {
        // Example: a receiver named "Kitchen" at host address A gets the id "Kitchen@A". The ports
        // play no part, so setting them later changes neither the id nor the hash.
        return name + "@" + inetAddress.getHostAddress();
    }

    @Override
    public Set<MediaType2> getProtocols() {
        Set<MediaType2> types = new HashSet<>();
        types.add(MediaType2.AUDIO);
        // A port of 0 means only the audio side was reported, so such a receiver offers audio
        // alone.
        if (airPlayPort != 0) {
            types.add(MediaType2.VIDEO);
            types.add(MediaType2.IMAGE);
        }
        return types;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AirPlayDeviceInfo && getID().equals(((AirPlayDeviceInfo) obj).getID());
    }

    @Override
    public int hashCode() {
        return getID().hashCode();
    }
}
