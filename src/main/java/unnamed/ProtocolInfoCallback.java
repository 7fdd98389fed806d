/*
 * Wraps a GetProtocolInfo action on the given service. On success it parses the Sink and Source
 * outputs into ProtocolInfos lists and hands both to onSuccess. On failure it forwards the error
 * unchanged to onFailure. Subclasses supply only these two callbacks.
 */
package unnamed;

/**
 * ConnectionManager GetProtocolInfo: what the device takes (Sink) and gives (Source).
 */
public abstract class ProtocolInfoCallback extends ActionCallback {

    protected ProtocolInfoCallback(RemoteService connectionService) {
        super(new ActionInvocation(connectionService, "GetProtocolInfo"));
    }

    @Override
    protected void success(ActionInvocation invocation) {
        onSuccess(invocation, new ProtocolInfos(invocation.getOutput("Sink")),
                new ProtocolInfos(invocation.getOutput("Source")));
    }

    @Override
    protected void failure(ActionInvocation invocation, UpnpError error, String message) {
        onFailure(invocation, error, message);
    }

    public abstract void onSuccess(ActionInvocation actionInvocation, ProtocolInfos sink, ProtocolInfos source);

    public abstract void onFailure(ActionInvocation actionInvocation, UpnpError upnpError, String s);
}
