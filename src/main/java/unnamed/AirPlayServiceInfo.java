/*
 * Mutable record of one DNS-SD service as it moves through browsing and resolving. The constructor
 * takes the browse result; the resolver later fills in host name, port, TXT record and address,
 * and may shorten the service name. Fields not yet resolved stay null or 0.
 */
package unnamed;

import com.selrirex.allconnect.devicemanager.internal.dnssd.TXTRecord;

import java.net.InetAddress;

final class AirPlayServiceInfo {

    private String serviceName;

    private String regType;

    private String domain;

    private String serviceHostname;

    /**
     * Set when the address query is answered; null until then.
     */
    private InetAddress address;

    /**
     * Set from the resolve result; buildDevice reads its "pw" key.
     */
    private TXTRecord txtRecord;

    /**
     * Port from the resolve step; 0 before that.
     */
    private int port;

    private int mFlags;

    private int interfaceIndex;

    public AirPlayServiceInfo(int flags, int interfaceIndex, String serviceName, String regType, String domain) {
        this.mFlags = flags;
        this.interfaceIndex = interfaceIndex;
        this.serviceName = serviceName;
        this.regType = regType;
        this.domain = domain;
    }

    public int getInterfaceIndex() {
        return interfaceIndex;
    }

    public String getRegType() {
        return regType;
    }

    public String getDomain() {
        return domain;
    }

    public int getFlags() {
        return mFlags;
    }

    public InetAddress getInetAddress() {
        return address;
    }

    public void setAddress(InetAddress address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * buildDevice uses this to shorten names that contain "@".
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setHostname(String serviceHostname) {
        this.serviceHostname = serviceHostname;
    }

    public TXTRecord getTxtRecord() {
        return txtRecord;
    }

    public void setTxtRecord(TXTRecord txtRecord) {
        this.txtRecord = txtRecord;
    }
}
