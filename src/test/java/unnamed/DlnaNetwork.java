package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standins.DlnaMediaServer;
import standins.DlnaRenderer;
import standins.DlnaStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the device tests: stand-in renderers and a media server "Home Server" on 127.0.0.1 that the
 * app's SSDP setting points at, the phone's Wi-Fi, and waiting while the main looper runs.
 */
final class DlnaNetwork {

    private DlnaNetwork() {
    }

    /** A phone that has been up a while, on Wi-Fi. */
    static void phone(Context context) {
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        wifi(context, true, true);
    }

    static List<DlnaStandIn> start(Context context, String... renderers) throws Exception {
        // The media server shares a fresh temporary folder that holds a single three-byte
        // Song.mp3.
        File media = Files.createTempDirectory("dms").toFile();
        Files.write(new File(media, "Song.mp3").toPath(), new byte[] {1, 2, 3});
        List<DlnaStandIn> devices = new ArrayList<>();
        for (String name : renderers) {
            devices.add(new DlnaRenderer(name, 2));
        }
        devices.add(new DlnaMediaServer("Home Server", media, 2));
        StringBuilder targets = new StringBuilder();
        for (DlnaStandIn device : devices) {
            targets.append(targets.length() == 0 ? "" : ",").append("127.0.0.1:").append(device.start());
        }
        // commit writes synchronously, so the target list is stored before discovery is started.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ssdp_target", targets.toString()).commit();
        return devices;
    }

    static void stop(List<DlnaStandIn> devices) {
        for (DlnaStandIn device : devices) {
            device.stop();
        }
    }

    @SuppressWarnings("deprecation")
    static void wifi(Context context, boolean enabled, boolean connected) {
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enabled);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same NetworkInfo is reported for TYPE_WIFI in both cases; when not connected, its
        // state is DISCONNECTED and there is no active network at all.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? info : null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
    }

    /** Runs the main looper until the condition holds; false after the time is up. */
    static boolean waitFor(long ms, Callable<Boolean> condition) throws Exception {
        // The deadline is in wall-clock time, apart from the looper time moved by idleFor; each
        // pass sleeps 20 ms for real and idles 100 ms of looper time. The condition is checked
        // before the deadline, so a condition that is already true returns true even when ms is 0.
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return true;
    }

    /** The registry's device with this name, once discovery found it. */
    static Device2 find(DeviceListenerRegistry registry, String name) {
        // Scans the registry's devices by display name and returns the first match, or null if
        // none matches.
        for (Device2 device : registry.getDevices().values()) {
            if (name.equals(device.getDeviceName())) {
                return device;
            }
        }
        return null;
    }
}
