/*
 * This device travels in a Bundle as a Serializable and has a public constructor, whereas the Cast
 * SDK's device is a Parcelable that the SDK builds itself.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Stand-in for the Google Cast device description: a Cast receiver known by id, name and address,
 * carried in a media route's extras.
 */
public class CastDevice implements Serializable {

    private static final String EXTRA = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private final String deviceId;
    private final String friendlyName;
    private final InetAddress ipAddress;

    public CastDevice(String deviceId, String friendlyName, InetAddress ipAddress) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
        this.ipAddress = ipAddress;
    }

    public static CastDevice getFromBundle(Bundle extras) {
        return extras == null ? null : (CastDevice) extras.getSerializable(EXTRA);
    }

    public void putInBundle(Bundle bundle) {
        bundle.putSerializable(EXTRA, this);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public InetAddress getIpAddress() {
        return ipAddress;
    }

    public boolean isOnLocalNetwork() {
        return ipAddress != null && (ipAddress.isLoopbackAddress() || ipAddress.isSiteLocalAddress()
                || ipAddress.isLinkLocalAddress());
    }
}
