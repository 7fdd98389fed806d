/*
 * Holds an IP address and port together with a UdpStreamSession, and builds the matching
 * InetSocketAddress once in the constructor, so getSocketAddress returns that same object on every
 * call.
 */
package unnamed;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class CastEndpoint {

    private InetAddress address = null;
    // Port number
    private int port = -1;
    private UdpStreamSession session;
    private InetSocketAddress socketAddress;

    public CastEndpoint(InetAddress source, int port, UdpStreamSession session) {
        this.address = source;
        this.port = port;
        this.session = session;
        socketAddress = new InetSocketAddress(address, port);
    }

    public InetSocketAddress getSocketAddress() {
        return socketAddress;
    }

    public UdpStreamSession getSession() {
        return session;
    }
}
