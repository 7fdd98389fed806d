/*
 * Failure callback that the browse, resolve and query listeners inherit.
 */
package com.selrirex.allconnect.devicemanager.internal.dnssd;

public interface BaseListener {

    void operationFailed(DNSSDService service, int errorCode);
}
