/*
 * Collects the named inputs of one action on a RemoteService in insertion order and holds its
 * outputs by name. getInput and getOutputs return the maps themselves, not copies.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One SOAP action on a service: its input arguments in order, then the output arguments or the
 * failure.
 */
public class ActionInvocation {

    private final RemoteService service;
    private final String actionName;
    private final Map<String, String> input = new LinkedHashMap<>();
    private final Map<String, String> output = new LinkedHashMap<>();

    public ActionInvocation(RemoteService service, String actionName) {
        this.service = service;
        this.actionName = actionName;
    }

    public ActionInvocation setInput(String name, Object value) {
        // null becomes the empty string and any other value its toString; setting a name again
        // replaces its value but keeps its first position.
        input.put(name, value == null ? "" : value.toString());
        return this;
    }

    public RemoteService getService() {
        return service;
    }

    public String getActionName() {
        return actionName;
    }

    public Map<String, String> getInput() {
        return input;
    }

    public String getOutput(String name) {
        return output.get(name);
    }

    public Map<String, String> getOutputs() {
        return output;
    }
}
