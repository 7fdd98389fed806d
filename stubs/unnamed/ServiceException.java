package unnamed;

/**
 * Stand-in for the old streaming SDK's failure of its service (disconnect, shutdown).
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }
}
