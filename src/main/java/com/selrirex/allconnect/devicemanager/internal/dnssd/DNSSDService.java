package com.selrirex.allconnect.devicemanager.internal.dnssd;

/**
 * A running browse, resolve or record query. stop ends it; its listener gets nothing after that.
 */
public interface DNSSDService {

    void stop();
}
