/*
 * Resolve answer: the service's host, port and TXT record, delivered on the DNSSD worker.
 */
package com.selrirex.allconnect.devicemanager.internal.dnssd;

public interface ResolveListener extends BaseListener {

    void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port,
                         TXTRecord txtRecord);
}
