package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

/**
 * Stand-in for the client of a Cast receiver. Connecting succeeds while the media router still
 * has a route for the device (a run adds and removes the in-process receivers there).
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(int errorCode);
    }

    private final Context context;
    private final CastDevice device;
    private boolean connected;

    public GoogleApiClient(Context context, CastDevice device) {
        this.context = context;
        this.device = device;
    }

    public CastDevice getCastDevice() {
        return device;
    }

    public void connect(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(context).getRoutes()) {
            CastDevice routed = CastDevice.getFromBundle(route.getExtras());
            if (routed != null && routed.getDeviceId().equals(device.getDeviceId())) {
                connected = true;
                callbacks.onConnected(null);
                return;
            }
        }
        failedListener.onConnectionFailed(7);
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }
}
