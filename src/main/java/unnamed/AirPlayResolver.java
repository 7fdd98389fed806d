/*
 * Turns one browsed DNS-SD service into an AirPlayDeviceInfo in two asynchronous steps. The
 * constructor starts DNSSD.resolve; serviceResolved stores the TXT record, host name and port,
 * then queries the host's address record; queryAnswered stores the address, builds the device and
 * hands it to the AirPlayDeviceListener. Each step stops its DNSSDService once it has its answer,
 * and all steps fill in the single AirPlayServiceInfo held here.
 */
package unnamed;

import com.selrirex.allconnect.devicemanager.internal.dnssd.DNSSD;
import com.selrirex.allconnect.devicemanager.internal.dnssd.DNSSDService;
import com.selrirex.allconnect.devicemanager.internal.dnssd.QueryListener;
import com.selrirex.allconnect.devicemanager.internal.dnssd.ResolveListener;
import com.selrirex.allconnect.devicemanager.internal.dnssd.TXTRecord;

import java.net.InetAddress;
import java.net.UnknownHostException;

final class AirPlayResolver implements QueryListener, ResolveListener {

    private static String TAG = "AirplayDiscoveryResover";

    private AirPlayServiceInfo serviceInfo;
    private AirPlayDeviceListener listener;

    /**
     * Both arguments are required; the message names each one that was null.
     */
    public AirPlayResolver(AirPlayServiceInfo serviceInfo, AirPlayDeviceListener listener) {
        if (serviceInfo == null || listener == null) {
            throw new IllegalArgumentException(
                    (listener == null ? "AirPlay DiscoveryResolverListener is null. " : "") +
                            (serviceInfo == null ? "AirPlay ServiceInfo is null. " : ""));
        }

        this.serviceInfo = serviceInfo;
        this.listener = listener;

        //resolve the information about the service/host
        try {
            // A failure to start resolving is only logged, and no device is reported for that
            // service.
            DNSSD.resolve(this.serviceInfo.getFlags(), this.serviceInfo.getInterfaceIndex(), this.serviceInfo.getServiceName(), this.serviceInfo.getRegType(),
                    this.serviceInfo.getDomain(), this);
        } catch (Exception e) {
            Logger.error("Error: " + e.getMessage());
        }
    }

    /**
     * 只创建AirPlayDeviceInfo
     */
    private AirPlayDeviceInfo buildDevice(AirPlayServiceInfo serviceInfo) {

        if (serviceInfo == null)
            throw new IllegalArgumentException("AirPlayServiceInfo argument is null");

        // Keeps the text after the last "@": "ABCDEF@Living Room" becomes "Living Room". The
        // shared serviceInfo name is rewritten too.
        if (serviceInfo.getServiceName().contains("@")) {
            String[] serviceNames = serviceInfo.getServiceName().split("@");
            serviceInfo.setServiceName(serviceNames[serviceNames.length - 1]);
        }
        AirPlayDeviceInfo deviceInfo;
        // A type containing "raop" puts the port in the RAOP slot with AirPlay port 0; any other
        // type does the reverse. onDeviceFound merges the two results by which port is non-zero.
        if (serviceInfo.getRegType().contains("raop")) {
            deviceInfo = new AirPlayDeviceInfo(serviceInfo.getServiceName(), serviceInfo.getInetAddress(), 0, serviceInfo.getPort());

        } else {
            deviceInfo = new AirPlayDeviceInfo(serviceInfo.getServiceName(), serviceInfo.getInetAddress(), serviceInfo.getPort(), 0);
        }

        // A "pw" TXT value of "1" or "true", in any letter case, marks the device as password
        // protected.
        if (serviceInfo.getTxtRecord() != null && serviceInfo.getTxtRecord().contains("pw")) {
            String passwordProtected = serviceInfo.getTxtRecord().getValueAsString("pw").toLowerCase();

            if (passwordProtected.equals("1") || passwordProtected.equals("true")) {
                deviceInfo.setPasswordProtected(true);
            }
        }

        return deviceInfo;
    }

    /**
     * QueryListener interface
     */
    @Override
    public void operationFailed(DNSSDService service, int errorCode) {

    }

    @Override
    public void queryAnswered(DNSSDService query, int flags, int ifIndex,
                              String fullName, int rrType, int rrClass, byte[] rdata, int ttl) {
        if (query == null || rdata == null)
            throw new IllegalArgumentException(
                    (query == null ? "AirPlay DNSSDService is null. " : "") + (rdata == null ? "AirPlay rdata is null. " : ""));

        // Stopped on the first answer, so only one address is taken.
        query.stop();

        try {
            // The query asks for record type 1, class 1, an IPv4 A record in class IN, whose data
            // is the 4-byte address; getByAddress throws for any other length.
            InetAddress address = InetAddress.getByAddress(rdata);
            Logger.info("IP address resolved " + address.getHostAddress());

            serviceInfo.setAddress(address);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("AirPlay rdata Invalid");   //Invalid IP address
        }

        listener.onDeviceFound(buildDevice(serviceInfo));
    }

    /**
     * ResolveListener interface
     */
    @Override
    public void serviceResolved(DNSSDService service, int flags, int ifIndex,
                                String fullName, String hostName, int port, TXTRecord txtRecord) {
        if (service == null || fullName == null || hostName == null)
            throw new IllegalArgumentException("Invalid arguments.");

        Logger.info("AirplayService resolved: " + fullName);

        Logger.info("Discovered device announces itself as password protected: " + txtRecord.contains("pw"));

        // The TXT record, host name and port are stored before the address query so buildDevice
        // sees them when the answer comes.
        serviceInfo.setTxtRecord(txtRecord);

        service.stop();
        serviceInfo.setHostname(hostName);
        serviceInfo.setPort(port);

        try {
            // Flags 0 and the interface the service was resolved on.
            DNSSD.queryRecord(0, ifIndex, hostName, 1, 1, this);
        } catch (Exception e) {
            Logger.error("Error: " + e.getMessage());
        }
    }
}
