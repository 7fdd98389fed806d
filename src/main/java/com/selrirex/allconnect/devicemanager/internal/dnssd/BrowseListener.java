/*
 * Browse callbacks: DNSSD reports each service of the type appearing or vanishing, with domain
 * "local.".
 */
package com.selrirex.allconnect.devicemanager.internal.dnssd;

public interface BrowseListener extends BaseListener {

    void serviceFound(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain);

    void serviceLost(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain);
}
