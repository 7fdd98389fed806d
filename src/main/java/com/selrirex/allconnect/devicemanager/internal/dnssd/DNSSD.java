/*
 * Adapts the jmdns responder started by DNSSDEmbedded to a listener-based DNS-SD interface. browse
 * registers a jmdns service listener directly. resolve and queryRecord queue their blocking work
 * on DNSSDEmbedded's single worker thread and return an Operation whose stop only suppresses the
 * callback. resolve caches each host's IPv4 addresses so that a later queryRecord for that host
 * can answer from them.
 */
package com.selrirex.allconnect.devicemanager.internal.dnssd;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Browse, resolve and address queries over the embedded responder. Results come back on worker
 * threads through the given listener, as the calls return at once.
 */
public final class DNSSD {

    /**
     * Codes handed to operationFailed or to DNSSDException, passed through unchanged.
     */
    public static final int UNKNOWN = -65537;
    public static final int NO_SUCH_NAME = -65538;

    /**
     * How long the worker blocks in getServiceInfo before a resolve is treated as not found.
     */
    private static final long RESOLVE_TIMEOUT_MS = 5000;

    /**
     * The IPv4 addresses each resolved host announced, for the query that follows the resolve.
     */
    private static final Map<String, InetAddress[]> hostAddresses = new ConcurrentHashMap<>();

    private DNSSD() {
    }

    /**
     * The volatile field is read once, so the null check and the returned value agree even if exit
     * clears it meanwhile.
     */
    private static JmDNS responder() throws DNSSDException {
        JmDNS jmdns = DNSSDEmbedded.jmdns;
        if (jmdns == null) {
            throw new DNSSDException(UNKNOWN, "DNSSD not started");
        }
        return jmdns;
    }

    public static DNSSDService browse(final String regType, final BrowseListener listener) throws DNSSDException {
        final JmDNS jmdns = responder();
        // jmdns takes the fully qualified type, so "_http._tcp" becomes "_http._tcp.local.";
        // listeners still get the bare regType.
        final String type = regType + ".local.";
        final ServiceListener serviceListener = new ServiceListener() {
            @Override
            public void serviceAdded(ServiceEvent event) {
                listener.serviceFound(null, 0, 0, event.getName(), regType, "local.");
            }

            @Override
            public void serviceRemoved(ServiceEvent event) {
                listener.serviceLost(null, 0, 0, event.getName(), regType, "local.");
            }

            @Override
            public void serviceResolved(ServiceEvent event) {
            }
        };
        jmdns.addServiceListener(type, serviceListener);
        return new DNSSDService() {
            @Override
            public void stop() {
                // The exact listener instance that was added is removed, so no further events
                // reach the BrowseListener.
                jmdns.removeServiceListener(type, serviceListener);
            }
        };
    }

    public static DNSSDService resolve(int flags, final int ifIndex, final String serviceName, final String regType,
                                       final String domain, final ResolveListener listener) throws DNSSDException {
        final JmDNS jmdns = responder();
        final Operation op = new Operation();
        DNSSDEmbedded.worker.execute(new Runnable() {
            @Override
            public void run() {
                // Blocks the shared worker for up to five seconds, and other queued resolves and
                // queries wait behind it.
                ServiceInfo info = jmdns.getServiceInfo(regType + "." + domain, serviceName, RESOLVE_TIMEOUT_MS);
                // The check comes after the blocking call, so a stop during the wait drops the
                // result rather than cancelling the lookup.
                if (op.stopped) {
                    return;
                }
                // A missing answer and a port of 0 both count as not found.
                if (info == null || info.getPort() == 0) {
                    listener.operationFailed(op, NO_SUCH_NAME);
                    return;
                }
                // Keyed by the server name, which is the same string passed as hostName, so a
                // queryRecord on that name finds these addresses.
                hostAddresses.put(info.getServer(), info.getInet4Addresses());
                listener.serviceResolved(op, 0, ifIndex, info.getQualifiedName(), info.getServer(), info.getPort(),
                        new TXTRecord(info.getTextBytes()));
            }
        });
        return op;
    }

    /**
     * Answers an A record query (rrType 1) with the host's first IPv4 address.
     */
    public static DNSSDService queryRecord(int flags, final int ifIndex, final String hostName, final int rrType,
                                           final int rrClass, final QueryListener listener) throws DNSSDException {
        // Unlike browse and resolve, this does not check for a running responder; it reads only
        // the cache and the system resolver.
        final Operation op = new Operation();
        DNSSDEmbedded.worker.execute(new Runnable() {
            @Override
            public void run() {
                List<InetAddress> found = new ArrayList<>();
                InetAddress[] known = hostAddresses.get(hostName);
                try {
                    // Cached addresses are used first; an absent or empty entry falls back to
                    // InetAddress.getAllByName, and any exception from the lookup leaves found
                    // empty.
                    for (InetAddress a : known != null && known.length > 0 ? known : InetAddress.getAllByName(hostName)) {
                        if (a instanceof Inet4Address) {
                            found.add(a);
                        }
                    }
                } catch (Exception ignored) {
                }
                if (op.stopped) {
                    return;
                }
                // Any other rrType fails as NO_SUCH_NAME even when addresses were found; the ttl
                // passed on is a fixed 120.
                if (rrType != 1 || found.isEmpty()) {
                    listener.operationFailed(op, NO_SUCH_NAME);
                    return;
                }
                listener.queryAnswered(op, 0, ifIndex, hostName, rrType, rrClass, found.get(0).getAddress(), 120);
            }
        });
        return op;
    }

    /**
     * Handle returned by resolve and queryRecord; the field is volatile so that the worker sees a
     * stop made on another thread.
     */
    private static class Operation implements DNSSDService {
        volatile boolean stopped;

        @Override
        public void stop() {
            stopped = true;
        }
    }
}
