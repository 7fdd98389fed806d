/*
 * Discovers UPnP devices. SSDP responses and notifications reach the Registry through received,
 * which fetches and parses each new device's description on the shared four-thread executor. A job
 * on that executor calls maintain every second to expire devices and trigger new searches.
 * Listeners hear of devices added, updated, removed or failed to read, always outside the registry
 * lock, on executor threads or on the thread that called received. start must run before searches;
 * after shutdown the executor rejects new work, so the same instance cannot be started again.
 */
package unnamed;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The UPnP stack: a control point that searches by SSDP and a registry of the devices that
 * answered. A device stays while it answers within its max-age; the registry searches again at
 * half that age, and removes a device that stopped answering.
 */
public class UpnpService {

    /**
     * Shared by description fetches, the maintain job and the ControlPoint it is handed to, so at
     * most four of these jobs run at once.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
    private final ControlPoint controlPoint;
    private final Registry registry = new Registry();

    public UpnpService(String ssdpTargets) {
        controlPoint = new ControlPoint(this, ssdpTargets, executor);
    }

    void start() throws SocketException {
        controlPoint.open();
        // Fixed delay with the first run after one second: each maintain starts a second after the
        // previous one ends, so slow runs never overlap.
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                registry.maintain();
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    void shutdown() {
        controlPoint.close();
        // shutdownNow interrupts running fetches and drops queued ones; the registry keeps the
        // devices it already holds.
        executor.shutdownNow();
    }

    public Registry getRegistry() {
        return registry;
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    /**
     * Reads a device description and the devices embedded in it.
     */
    static ConnectableDevice readDescription(URL location) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) location.openConnection();
        try {
            // Five-second connect and read timeouts keep a silent device from holding an executor
            // thread for long.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Any status other than 200 fails the read, with the code and location in the message.
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + location);
            }
            try (InputStream in = connection.getInputStream()) {
                return parseDescription(in, location);
            }
        } finally {
            connection.disconnect();
        }
    }

    static ConnectableDevice parseDescription(InputStream in, URL location) throws Exception {
        Element root = ControlPoint.parseXml(in).getDocumentElement();
        String base = ControlPoint.text(root, "URLBase");
        // A non-empty URLBase becomes the base for relative control URLs; otherwise the
        // description's own location is the base.
        URL baseUrl = base != null && !base.isEmpty() ? new URL(base) : location;
        return parseDevice(child(root, "device"), baseUrl, location);
    }

    /**
     * Recursive: each embedded device under deviceList is parsed with the same base URL and
     * location and attached as a child, so the tree follows the XML nesting.
     */
    static ConnectableDevice parseDevice(Element device, URL baseUrl, URL location) throws Exception {
        if (device == null) {
            // Only the root can be null here, when the description has no device element; embedded
            // devices come from children and are never null.
            throw new IOException("No device in " + location);
        }
        List<RemoteService> services = new ArrayList<>();
        Element serviceList = child(device, "serviceList");
        for (Element service : children(serviceList, "service")) {
            // Relative control URLs resolve against baseUrl, so a base ending in /desc/d.xml and a
            // controlURL of "ctl" give /desc/ctl on the same host.
            services.add(new RemoteService(childText(service, "serviceType"), childText(service, "serviceId"),
                    new URL(baseUrl, childText(service, "controlURL"))));
        }
        DeviceDescription description = new DeviceDescription(childText(device, "UDN"), childText(device, "friendlyName"),
                baseUrl, childText(device, "manufacturer"), childText(device, "modelName"));
        ConnectableDevice result = new ConnectableDevice(childText(device, "deviceType"), description, services, location);
        for (Element embedded : children(child(device, "deviceList"), "device")) {
            result.addChild(parseDevice(embedded, baseUrl, location));
        }
        return result;
    }

    /**
     * Scans direct children only, never deeper descendants. It matches by local name when the
     * parser set one and otherwise by node name; a null parent gives an empty list.
     */
    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        if (parent != null) {
            for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element && name.equals(node.getLocalName() != null ? node.getLocalName() : node.getNodeName())) {
                    result.add((Element) node);
                }
            }
        }
        return result;
    }

    private static Element child(Element parent, String name) {
        List<Element> found = children(parent, name);
        // The first match wins; null when there is none.
        return found.isEmpty() ? null : found.get(0);
    }

    private static String childText(Element parent, String name) {
        Element element = child(parent, name);
        // The text is trimmed, so whitespace around values in the XML is dropped; null when the
        // element is missing.
        return element != null ? element.getTextContent().trim() : null;
    }

    /**
     * The UDN in a USN such as "uuid:1234::urn:schemas-upnp-org:device:MediaRenderer:1".
     */
    static String udnOf(String usn) {
        // "uuid:1234::urn:...:1" gives "uuid:1234"; a USN without "::" is already a bare UDN and
        // is returned whole.
        int end = usn.indexOf("::");
        return end < 0 ? usn : usn.substring(0, end);
    }

    /**
     * Takes the number after the first '=' that follows "max-age", cut at a space or comma:
     * "max-age=60, x" gives 60, and so does "max-age = 60". A missing header, a missing max-age,
     * or anything that does not parse as a number gives 1800.
     */
    static int maxAgeOf(String cacheControl) {
        if (cacheControl != null) {
            int at = cacheControl.indexOf("max-age");
            if (at >= 0) {
                try {
                    return Integer.parseInt(cacheControl.substring(cacheControl.indexOf('=', at) + 1).trim().split("[ ,]")[0]);
                } catch (NumberFormatException e) {
                    return 1800;
                }
            }
        }
        return 1800;
    }

    public class Registry {

        /**
         * All maps are keyed by UDN; a known device has the same key in devices, expiry and
         * maxAge.
         */
        private final Map<String, ConnectableDevice> devices = new HashMap<>();
        /**
         * Absolute expiry in milliseconds since the epoch; 0 marks a device that sent byebye.
         */
        private final Map<String, Long> expiry = new HashMap<>();
        /**
         * Max-age in seconds, kept for the renewal check in maintain.
         */
        private final Map<String, Integer> maxAge = new HashMap<>();
        /**
         * Holds a UDN from its first response until its fetch ends, so repeated responses during a
         * fetch start no second fetch.
         */
        private final Set<String> pending = new HashSet<>();
        /**
         * Copy-on-write, so listeners can be notified outside the lock while others are added or
         * removed.
         */
        private final List<DeviceListenerAdapter> listeners = new CopyOnWriteArrayList<>();
        private final DiscoveryContext context = new DiscoveryContext(UpnpService.this);
        /**
         * volatile because it is read both inside and outside the registry lock.
         */
        private volatile boolean paused;
        /**
         * Time of the last search started by maintain; it limits those searches to one a second.
         */
        private long lastRenewal;

        public boolean isPaused() {
            return paused;
        }

        /**
         * While paused, known devices are still kept alive and removed when gone, but new ones
         * are not taken in.
         */
        public void pause() {
            paused = true;
        }

        public void resume() {
            paused = false;
        }

        /**
         * Clearing pending makes fetches still in flight discard their result, because fetch
         * stores a device only if it can still remove its UDN from pending.
         */
        public synchronized void stopSearching() {
            pending.clear();
        }

        public void addListener(DeviceListenerAdapter listener) {
            // Adding a listener that is already present does nothing.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(DeviceListenerAdapter listener) {
            listeners.remove(listener);
        }

        public synchronized Collection<ConnectableDevice> getDevices() {
            // A copy, so callers can iterate over it while the registry changes.
            return new ArrayList<>(devices.values());
        }

        /**
         * A known device that answers again is reported as updated (unless paused); an unknown
         * one is read from its description and reported as added.
         */
        void received(Map<String, String> headers) {
            // Keys on the UDN part of the USN, so responses about one device's different service
            // types update a single entry.
            final String udn = udnOf(headers.get("USN"));
            String location = headers.get("LOCATION");
            ConnectableDevice known;
            synchronized (this) {
                // byebye zeroes a known device's expiry, so the next maintain removes it and
                // reports it; a byebye for an unknown device or one still being fetched is
                // ignored.
                if ("ssdp:byebye".equals(headers.get("NTS"))) {
                    if (expiry.containsKey(udn)) {
                        expiry.put(udn, 0L);
                    }
                    return;
                }
                int age = maxAgeOf(headers.get("CACHE-CONTROL"));
                known = devices.get(udn);
                // Any response from a known device moves its expiry forward by its max-age, even
                // while paused; max-age 1800 sets expiry 30 minutes from now.
                if (known != null) {
                    expiry.put(udn, System.currentTimeMillis() + age * 1000L);
                    maxAge.put(udn, age);
                } else if (!paused && location != null && pending.add(udn)) {
                    fetch(udn, location, headers.get("ST"), age);
                }
            }
            // Listeners run after the lock is released, so they can call back into the registry
            // without holding up other threads.
            if (known != null && !paused) {
                for (DeviceListenerAdapter listener : listeners) {
                    listener.onDeviceUpdated(context, known);
                }
            }
        }

        private void fetch(final String udn, final String location, final String searchTarget, final int age) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ConnectableDevice device;
                    try {
                        device = readDescription(new URL(location));
                    } catch (Exception e) {
                        Logger.error(e, "Reading the description at %s failed", location);
                        synchronized (Registry.this) {
                            pending.remove(udn);
                        }
                        URL url = null;
                        try {
                            url = new URL(location);
                        } catch (IOException ignored) {
                        }
                        ConnectableDevice failed = new ConnectableDevice(searchTarget,
                                new DeviceDescription(udn, null, null, null, null), new ArrayList<RemoteService>(), url);
                        for (DeviceListenerAdapter listener : listeners) {
                            listener.onDiscoveryFailed(context, failed, e);
                        }
                        return;
                    }
                    synchronized (Registry.this) {
                        // A UDN no longer in pending means stopSearching ran during the fetch, so
                        // the result is dropped and no added event fires.
                        if (!pending.remove(udn)) {
                            return;
                        }
                        devices.put(udn, device);
                        // Expiry counts from when the description arrived, using the max-age of
                        // the response that started the fetch.
                        expiry.put(udn, System.currentTimeMillis() + age * 1000L);
                        maxAge.put(udn, age);
                    }
                    for (DeviceListenerAdapter listener : listeners) {
                        listener.onDeviceAdded(context, device);
                    }
                }
            });
        }

        void maintain() {
            long now = System.currentTimeMillis();
            List<ConnectableDevice> gone = new ArrayList<>();
            boolean renew = false;
            synchronized (this) {
                for (String udn : new ArrayList<>(devices.keySet())) {
                    long left = expiry.get(udn) - now;
                    // Covers both a lapsed max-age and the 0 set by byebye.
                    if (left <= 0) {
                        ConnectableDevice device = devices.remove(udn);
                        gone.add(device);
                        expiry.remove(udn);
                        maxAge.remove(udn);
                    } else if (left < maxAge.get(udn) * 500L && now - lastRenewal >= 1000) {
                        renew = true;
                    }
                }
                if (renew) {
                    lastRenewal = now;
                }
            }
            if (renew) {
                // controlPoint.start runs outside the lock; responses that arrive through received
                // move the expiries forward again.
                controlPoint.start();
            }
            // Removed events fire after the lock is released, once per listener for each removed
            // device.
            for (ConnectableDevice device : gone) {
                for (DeviceListenerAdapter listener : listeners) {
                    listener.onDeviceRemoved(context, device);
                }
            }
        }
    }
}
