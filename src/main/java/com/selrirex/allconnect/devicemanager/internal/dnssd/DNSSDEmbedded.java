/*
 * Owns the single jmdns instance and the one-thread executor that DNSSD also uses for its blocking
 * work. init queues the responder's creation on that thread and then notifies every registered
 * listener. Because all the work runs in submission order, exit's close runs only after any
 * earlier queued work.
 */
package com.selrirex.allconnect.devicemanager.internal.dnssd;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;

/**
 * The embedded mDNS responder (jmdns). init starts it on a worker thread and tells the listeners
 * onStart, or onError when it cannot start; exit closes it.
 */
public final class DNSSDEmbedded {

    public interface Listener {
        void onStart();

        void onEnd();

        void onError();
    }

    /**
     * init adds its listener on every call, so registering the same listener twice makes it hear
     * each later onStart or onError twice.
     */
    public static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The address the responder binds to; null lets jmdns pick the host's address.
     */
    public static volatile String address;

    static final ExecutorService worker = Executors.newSingleThreadExecutor();

    static volatile JmDNS jmdns;

    private DNSSDEmbedded() {
    }

    public static void init(final Listener listener) {
        listeners.add(listener);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A responder that already exists is reused, and the listeners still get
                    // onStart.
                    if (jmdns == null) {
                        jmdns = address == null || address.isEmpty() ? JmDNS.create()
                                : JmDNS.create(InetAddress.getByName(address));
                    }
                } catch (IOException e) {
                    for (Listener l : listeners) {
                        l.onError();
                    }
                    return;
                }
                for (Listener l : listeners) {
                    l.onStart();
                }
            }
        });
    }

    public static void exit() {
        final JmDNS old = jmdns;
        // The field is cleared before the close is queued, so DNSSD calls made afterwards fail at
        // once while the close waits its turn on the worker.
        jmdns = null;
        if (old != null) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        old.close();
                    } catch (IOException ignored) {
                    }
                }
            });
        }
    }
}
