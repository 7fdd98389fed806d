package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class AirPlayManagerTest {

    @Test
    public void digestAnswerUsesRealmAndNonceOfTheChallenge() {
        String answer = AirPlayManager.authorization("Digest nonce=\"abc123\", realm=\"AirPlay\"", "GET",
                "/server-info", "secret");
        assertTrue(answer, answer.startsWith("Digest username=\"AirPlay\", realm=\"AirPlay\", nonce=\"abc123\""));
        assertTrue(answer, answer.endsWith("uri=\"/server-info\", response=\"177da0507085715c28a2c300047719d6\""));
    }
}
