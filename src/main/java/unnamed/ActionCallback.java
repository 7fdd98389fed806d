package unnamed;

/**
 * An action run by ControlPoint.execute off the calling thread; the result comes to success or
 * failure on that worker thread.
 */
public abstract class ActionCallback implements Runnable {

    protected final ActionInvocation invocation;
    ControlPoint controlPoint;

    protected ActionCallback(ActionInvocation invocation) {
        this.invocation = invocation;
    }

    @Override
    public void run() {
        try {
            controlPoint.execute(invocation);
            success(invocation);
        } catch (UpnpError error) {
            failure(invocation, error, error.getDescription());
        }
    }

    protected abstract void success(ActionInvocation invocation);

    protected abstract void failure(ActionInvocation invocation, UpnpError error, String message);
}
