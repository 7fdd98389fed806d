package unnamed;

/**
 * A message link to a TV receiver; events go to its ClientListener.
 */
public interface MessageClient {

    void connect();

    boolean isConnected();

    void disconnect();

    void send(String message);
}
