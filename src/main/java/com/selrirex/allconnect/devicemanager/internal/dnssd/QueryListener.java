/*
 * Record query answer; DNSSD passes the four bytes of an IPv4 address as rdata.
 */
package com.selrirex.allconnect.devicemanager.internal.dnssd;

public interface QueryListener extends BaseListener {

    void queryAnswered(DNSSDService query, int flags, int ifIndex, String fullName, int rrType, int rrClass,
                       byte[] rdata, int ttl);
}
