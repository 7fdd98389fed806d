/*
 * Callbacks for protocol version choice, connection, incoming text messages and errors with code
 * and reason.
 */
package unnamed;

/**
 * Events of a MessageClient.
 */
public interface ClientListener {

    void selectProtocol(int version);

    void onConnected();

    void onMessage(String message);

    void onError(int code, String reason);
}
