package com.selrirex.allconnect.android.host;

import com.qualcomm.qce.allplay.controllersdk.PlayerManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.Zone;

/**
 * Stand-in for the AllPlay controller SDK's native library behind PlayerManager (none exists for
 * the JVM): the speaker zones of the network held in memory, each with a display name.
 */
@Implements(PlayerManager.class)
public class AllPlayLibrary {

    private static final Map<String, String> ZONES = new LinkedHashMap<>();

    public static synchronized void addZone(String zoneId, String displayName) {
        ZONES.put(zoneId, displayName);
    }

    /**
     * In place of loading the native library; the rest of PlayerManager's static part as written.
     */
    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(PlayerManager.class, "instance", ReflectionHelpers.callConstructor(PlayerManager.class));
    }

    @Implementation
    protected Zone[] getAvailableZonesArray() {
        synchronized (AllPlayLibrary.class) {
            Zone[] zones = new Zone[ZONES.size()];
            int i = 0;
            for (String id : ZONES.keySet()) {
                zones[i++] = new Zone(id);
            }
            return zones;
        }
    }

    @Implementation
    protected String getDisplayNameForZone(String zoneId) {
        synchronized (AllPlayLibrary.class) {
            return ZONES.get(zoneId);
        }
    }
}
