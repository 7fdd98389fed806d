package com.selrirex.allconnect.android.host;

import android.app.Application;

/**
 * Starts the stand-in servers and devices of stubs/ on 127.0.0.1 for the host, with their data from
 * the folder given on the command line, and stops them at the end.
 */
final class StandIns {

    private StandIns() {
    }

    static void start(Application app, String dataFolder) {
    }

    static void stop() {
    }
}
