package unnamed;

/**
 * The ST of an SSDP search. A short device name such as "MediaRenderer" stands for
 * urn:schemas-upnp-org:device:MediaRenderer:1.
 */
public class SearchTarget {

    private final String target;

    public SearchTarget(String deviceType) {
        if (deviceType.startsWith("urn:") || deviceType.startsWith("uuid:") || deviceType.startsWith("ssdp:")
                || deviceType.equals("upnp:rootdevice")) {
            this.target = deviceType;
        } else {
            this.target = "urn:schemas-upnp-org:device:" + deviceType + ":1";
        }
    }

    /**
     * Whether an answer with this ST or type URN belongs to the search.
     */
    public boolean matches(String type) {
        return "ssdp:all".equals(target) || target.equals(type);
    }

    @Override
    public String toString() {
        return target;
    }
}
