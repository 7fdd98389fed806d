/*
 * Checked exception DNSSD throws when a call cannot begin; it carries an error code such as
 * DNSSD.UNKNOWN alongside the message.
 */
package com.selrirex.allconnect.devicemanager.internal.dnssd;

/**
 * A DNS-SD operation could not be started.
 */
public class DNSSDException extends Exception {

    private final int errorCode;

    public DNSSDException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
