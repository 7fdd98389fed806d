/*
 * Checks AirPlayManager without Android: the static authorization builder, and connects that stop
 * at authentication. The connect helper turns the ConnectionListener outcome into a single value:
 * "added", the error code, or null after 5 seconds.
 */
package unnamed;

import org.junit.Test;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standins.AirPlayReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AirPlayManagerTest {

    @Test
    public void digestAnswerUsesRealmAndNonceOfTheChallenge() {
        // The challenge lists nonce before realm while the answer puts realm first, so fields are
        // picked out by name, not by position. The username is AirPlay although none is given.
        String answer = AirPlayManager.authorization("Digest nonce=\"abc123\", realm=\"AirPlay\"", "GET",
                "/server-info", "secret");
        assertTrue(answer, answer.startsWith("Digest username=\"AirPlay\", realm=\"AirPlay\", nonce=\"abc123\""));
        // The response is a fixed digest expected for this challenge, method, URI and password.
        assertTrue(answer, answer.endsWith("uri=\"/server-info\", response=\"177da0507085715c28a2c300047719d6\""));
    }

    @Test
    public void protectedDeviceKnownOnlyByItsAudioSideAsksForItsPassword() throws Exception {
        // AirPlay port 0 and audio port 5000, with no receiver started, so the refusal is expected
        // from the protected flag and the missing password alone.
        AirPlayDeviceInfo info = new AirPlayDeviceInfo("Den", InetAddress.getByName("127.0.0.1"), 0, 5000);
        info.setPasswordProtected(true);
        assertEquals(ErrorCode2.AUTHENTICATION_REQUIRED, connect(info));
    }

    @Test
    public void deviceKnownOnlyByItsAudioSideRefusesAWrongPassword() throws Exception {
        AirPlayReceiver receiver = new AirPlayReceiver("Den", "secret");
        receiver.start();
        try {
            // Here the audio port is the receiver's real one, so the wrong password actually
            // reaches the receiver.
            AirPlayDeviceInfo info = new AirPlayDeviceInfo("Den", InetAddress.getByName("127.0.0.1"), 0, receiver.raop.getPort());
            info.setPasswordProtected(true);
            info.setPassword("wrong");
            assertEquals(ErrorCode2.AUTHENTICATION_REQUIRED, connect(info));
        } finally {
            receiver.stop();
        }
    }

    private static Object connect(AirPlayDeviceInfo info) throws InterruptedException {
        final BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
        new AirPlayManager(new ConnectionListener() {
            public void deviceAdded(Device2 device) {
                outcome.add("added");
            }

            public void deviceRemoved(Device2 device, int forceTransportMode) {
            }

            public void deviceRemovedWithError(Device2 device, CacheException error) {
                outcome.add(error.getErrorCode());
            }
        }).connect(new RemoteDevice(DeviceType.AIRPLAY, "Den", info));
        // Returns null if neither callback fires within 5 seconds, which then fails the equality
        // checks.
        return outcome.poll(5, TimeUnit.SECONDS);
    }
}
