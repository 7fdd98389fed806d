/*
 * Feeds AirPlayResolver the callbacks a DNS-SD resolve would produce: a resolved service with its
 * TXT record, then the host's address answer. The test then inspects the AirPlayDeviceInfo the
 * resolver reports. The two tests cover how the password flag is read from the TXT record and how
 * a _raop name maps onto the same device as its _airplay side.
 */
package unnamed;

import com.selrirex.allconnect.devicemanager.internal.dnssd.DNSSDService;
import com.selrirex.allconnect.devicemanager.internal.dnssd.TXTRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AirPlayResolverTest {

    private static final DNSSDService SERVICE = new DNSSDService() {
        public void stop() { }
    };

    /**
     * Builds the TXT wire form, in which each entry is one length byte followed by its characters,
     * so "pw=0" becomes 4 followed by p, w, = and 0.
     */
    private static TXTRecord txt(String... entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String e : entries) {
            out.write(e.length());
            out.write(e.getBytes(), 0, e.length());
        }
        return new TXTRecord(out.toByteArray());
    }

    private static AirPlayDeviceInfo resolve(String name, String regType, TXTRecord record) {
        final AirPlayDeviceInfo[] found = new AirPlayDeviceInfo[1];
        AirPlayResolver resolver = new AirPlayResolver(new AirPlayServiceInfo(0, 0, name, regType, "local."),
                new AirPlayDeviceListener() {
                    public void onDeviceFound(AirPlayDeviceInfo deviceInfo) { found[0] = deviceInfo; }
                });
        // The full name joins the name and the type, and 7000 is the service port.
        resolver.serviceResolved(SERVICE, 0, 0, name + "." + regType, "tv.local.", 7000, record);
        resolver.queryAnswered(SERVICE, 0, 0, "tv.local.", 1, 1, new byte[] {127, 0, 0, 1}, 120);
        // Stays null if the listener was never called.
        return found[0];
    }

    @Test
    public void passwordFlagIsReadFromTheTxtRecord() {
        // The upper-case PW=True counts, and a bare entry such as flag does not stop the parsing.
        AirPlayDeviceInfo info = resolve("Den", "_airplay._tcp", txt("model=AppleTV3,2", "PW=True", "flag"));
        assertTrue(info.requiresPassword());
        assertEquals(7000, info.getAirPlayPort());
        // For an _airplay type the port becomes the AirPlay port, and the audio port stays 0.
        assertEquals(0, info.getRaopPort());
        assertFalse(resolve("Den", "_airplay._tcp", txt("pw=0")).requiresPassword());
        // pw=0 means no password, and password=1 is ignored, so only the pw key counts.
        assertFalse(resolve("Den", "_airplay._tcp", txt("flag", "password=1")).requiresPassword());
    }

    @Test
    public void raopNameKeepsThePartAfterTheAtSign() {
        // For a _raop name the part before the at sign is dropped, and the port becomes the audio
        // port.
        AirPlayDeviceInfo raop = resolve("0011223344@Den", "_raop._tcp", txt("pw=1"));
        assertEquals("Den", raop.getDeviceName());
        assertEquals(7000, raop.getRaopPort());
        // Both sides of the same named device must get the same ID.
        assertEquals(resolve("Den", "_airplay._tcp", txt()).getID(), raop.getID());
    }
}
