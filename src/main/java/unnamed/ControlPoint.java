/*
 * Discovers devices over SSDP and invokes their SOAP actions. open creates the socket and a daemon
 * thread that reads datagrams, keeps those parseSsdpResponse accepts and hands their headers to
 * the registry. search sends from that same socket on executor threads, so open must run before
 * any search. execute(ActionInvocation) POSTs a SOAP envelope to the service's control URL, and
 * readSoapResponse fills the invocation's outputs or throws UpnpError. The static helpers parse
 * XML, read element text and escape values.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Sends SSDP searches from one UDP socket to each SSDP address (host:port, comma separated) and
 * hands the answers to the registry; runs SOAP actions over HTTP.
 */
public class ControlPoint {

    private final UpnpService upnpService;
    /**
     * setTargets replaces the whole array and each search reads it once; volatile makes a
     * replacement visible to later calls on other threads.
     */
    private volatile String[] ssdpTargets;
    private final ExecutorService executor;
    private DatagramSocket socket;
    private Thread receiver;

    ControlPoint(UpnpService upnpService, String ssdpTargets, ExecutorService executor) {
        this.upnpService = upnpService;
        setTargets(ssdpTargets);
        this.executor = executor;
    }

    void setTargets(String ssdpTargets) {
        // Whitespace around commas is dropped, e.g. "a:1900 , b:1901" gives "a:1900" and "b:1901".
        this.ssdpTargets = ssdpTargets.split("\\s*,\\s*");
    }

    synchronized void open() throws SocketException {
        // No port is given, so the system picks a local port, and answers to searches arrive on
        // it.
        socket = new DatagramSocket();
        receiver = new Thread("SsdpReceiver") {
            @Override
            public void run() {
                // One 4096-byte buffer is reused for every packet; a longer datagram is truncated
                // to 4096 bytes.
                byte[] buffer = new byte[4096];
                while (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        // close makes receive throw, which ends the loop and the thread.
                        break;
                    }
                    // Only getLength bytes are decoded, with the platform default charset, so
                    // leftovers from a longer earlier packet are ignored.
                    Map<String, String> headers = parseSsdpResponse(new String(packet.getData(), 0, packet.getLength()));
                    // Datagrams that are not SSDP answers, or lack a USN, give null and are
                    // dropped.
                    if (headers != null) {
                        upnpService.getRegistry().received(headers);
                    }
                }
            }
        };
        // Daemon, so this thread does not keep the JVM alive.
        receiver.setDaemon(true);
        receiver.start();
    }

    synchronized void close() {
        if (socket != null) {
            // The field keeps the closed socket, so later sends fail with an IOException that
            // search logs.
            socket.close();
        }
    }

    /**
     * Searches for every device.
     */
    public void start() {
        search(new SearchRequest(new SearchTarget("ssdp:all")));
    }

    public void search(SearchRequest request) {
        for (final String target : ssdpTargets) {
            // Splits at the last colon, e.g. "a:1900" gives host a and port 1900. A target with no
            // colon makes substring(0, -1) throw on the caller's thread, and a non-numeric port
            // throws NumberFormatException.
            final int colon = target.lastIndexOf(':');
            // The message is built on the caller's thread; only name lookup and the send run on
            // the executor.
            final byte[] message = request.toMessage(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1))).getBytes();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Uses the socket field, so without a prior open this throws
                        // NullPointerException on the executor thread; that exception is not
                        // caught here.
                        socket.send(new DatagramPacket(message, message.length, InetAddress.getByName(target.substring(0, colon)),
                                Integer.parseInt(target.substring(colon + 1))));
                    } catch (IOException e) {
                        // A failed send to one target is logged and does not stop the others.
                        Logger.error(e, "SSDP search to %s failed", target);
                    }
                }
            });
        }
    }

    public void execute(ActionCallback callback) {
        // The control point is set on the callback before it is queued, so the reference is in
        // place when the executor runs it.
        callback.controlPoint = this;
        executor.execute(callback);
    }

    /**
     * Runs the action on this thread; the output arguments are put into the invocation.
     */
    public void execute(ActionInvocation invocation) throws UpnpError {
        RemoteService service = invocation.getService();
        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
                .append("<u:").append(invocation.getActionName()).append(" xmlns:u=\"").append(service.getServiceType()).append("\">");
        // Arguments appear in the input map's iteration order, each as name element with the
        // escaped value inside.
        for (Map.Entry<String, String> argument : invocation.getInput().entrySet()) {
            body.append('<').append(argument.getKey()).append('>').append(escape(argument.getValue()))
                    .append("</").append(argument.getKey()).append('>');
        }
        body.append("</u:").append(invocation.getActionName()).append("></s:Body></s:Envelope>");
        try {
            HttpURLConnection connection = (HttpURLConnection) service.getControlUrl().openConnection();
            // Connecting waits up to 5 s and each read up to 10 s; a timeout is an IOException and
            // ends as UpnpError -1.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            // For service type T and action Play the header value is "T#Play", quotes included.
            connection.setRequestProperty("SOAPACTION", "\"" + service.getServiceType() + "#" + invocation.getActionName() + "\"");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // Status 400 or above is read from the error stream, where SOAP fault bodies are
            // delivered.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            readSoapResponse(in, status, invocation);
        } catch (IOException e) {
            // Any I/O failure becomes UpnpError code -1 with the exception's text.
            throw new UpnpError(-1, e.toString());
        }
    }

    /**
     * Puts the action's output arguments into the invocation, or throws the SOAP fault's UPnP
     * error.
     */
    static void readSoapResponse(InputStream in, int status, ActionInvocation invocation) throws UpnpError {
        Document document;
        try {
            document = parseXml(in);
        } catch (Exception e) {
            // An unparseable body reports the HTTP status together with the parser's message.
            throw new UpnpError(-1, "HTTP " + status + ": " + e.getMessage());
        }
        NodeList faults = document.getElementsByTagNameNS("*", "Fault");
        // A Fault element anywhere, or status 300 or more, counts as failure. Without a Fault
        // element, errorCode and errorDescription are looked up in the whole document.
        if (faults.getLength() > 0 || status >= 300) {
            Element fault = (Element) (faults.getLength() > 0 ? faults.item(0) : document.getDocumentElement());
            String code = text(fault, "errorCode");
            String description = text(fault, "errorDescription");
            // E.g. errorCode " 402 " gives code 402 after trimming. A non-numeric code throws
            // NumberFormatException instead of UpnpError, and a missing description falls back to
            // "HTTP " plus the status.
            throw new UpnpError(code != null ? Integer.parseInt(code.trim()) : -1,
                    description != null ? description : "HTTP " + status);
        }
        // Matches the local name actionName + "Response" in any namespace, e.g. PlayResponse for
        // Play. Only the first match is used.
        NodeList responses = document.getElementsByTagNameNS("*", invocation.getActionName() + "Response");
        if (responses.getLength() == 0) {
            throw new UpnpError(-1, "No " + invocation.getActionName() + "Response");
        }
        // Only direct element children become outputs, keyed by local name with untrimmed text,
        // e.g. a CurrentVolume element holding 30 stores CurrentVolume=30. A repeated name
        // overwrites the earlier value.
        for (Node node = responses.item(0).getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                invocation.getOutputs().put(node.getLocalName() != null ? node.getLocalName() : node.getNodeName(), node.getTextContent());
            }
        }
    }

    /**
     * The headers of an SSDP search answer or NOTIFY, keys upper case; null for anything else.
     */
    static Map<String, String> parseSsdpResponse(String message) {
        // Handles LF or CRLF line ends; trailing empty lines are dropped by split.
        String[] lines = message.split("\r?\n");
        // Only search answers and NOTIFY announcements pass, e.g. another control point's M-SEARCH
        // gives null.
        if (lines.length == 0 || !(lines[0].startsWith("HTTP/1.1 200") || lines[0].startsWith("NOTIFY "))) {
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            // colon > 0 skips blank lines and lines with no name. The value keeps any further
            // colons, e.g. "x-a: b:c" stores X-A as "b:c".
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toUpperCase(Locale.US), lines[i].substring(colon + 1).trim());
            }
        }
        // NOTIFY messages carry NT rather than ST, so NT is copied to ST and readers can use ST
        // for both kinds.
        if (!headers.containsKey("ST") && headers.containsKey("NT")) {
            headers.put("ST", headers.get("NT"));
        }
        // A USN header is required; without it the message yields null.
        return headers.containsKey("USN") ? headers : null;
    }

    static Document parseXml(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Every external entity or DTD reference resolves to an empty stream, so parsing does
            // not fetch referenced resources.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new ByteArrayInputStream(new byte[0])));
            return builder.parse(in);
        } finally {
            // The stream is closed whether parsing succeeds or fails.
            in.close();
        }
    }

    static Document parseXml(String xml) throws Exception {
        // The string is encoded to UTF-8 bytes, then parsed by the stream overload.
        return parseXml(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    /**
     * The text of the first element with this local name under the given one, or null.
     */
    static String text(Element parent, String name) {
        // Searches all descendants, not only direct children, so the first match in document order
        // wins.
        NodeList nodes = parent.getElementsByTagNameNS("*", name);
        if (nodes.getLength() == 0) {
            nodes = parent.getElementsByTagName(name);
        }
        // Text is trimmed; an empty element gives "" rather than null.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
    }

    static String escape(String value) {
        // The ampersand is replaced first so the entities added after it are not escaped twice;
        // apostrophes are left unchanged.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
