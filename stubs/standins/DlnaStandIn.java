/*
 * Stand-in (not part of the app): a DLNA device on 127.0.0.1. It serves its description over
 * HTTP, answers the SOAP actions of its services, and answers SSDP M-SEARCH by unicast from its
 * own UDP port (there is no multicast on loopback; the app's SSDP setting lists these ports).
 */
package standins;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

public abstract class DlnaStandIn {

    /** A SOAP fault with its UPnP error code. */
    public static class Fault extends Exception {
        final int code;

        public Fault(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    public final String name;
    public final String udn = "uuid:" + UUID.randomUUID();
    private final String deviceType;
    private final String[] services;
    private final int maxAge;
    protected HttpStandIn http;
    private DatagramSocket ssdp;

    /** services: short names such as "AVTransport"; maxAge: the SSDP CACHE-CONTROL max-age. */
    protected DlnaStandIn(String name, String deviceType, int maxAge, String... services) {
        this.name = name;
        this.deviceType = "urn:schemas-upnp-org:device:" + deviceType + ":1";
        this.maxAge = maxAge;
        this.services = services;
    }

    /**
     * The devices a data folder describes: a renderer for each line of renderers.txt and a media
     * server for each sub-folder of servers/ (named after it, serving its files). Not started.
     */
    public static List<DlnaStandIn> fromFolder(File folder, int maxAge) throws IOException {
        List<DlnaStandIn> devices = new ArrayList<>();
        File renderers = new File(folder, "renderers.txt");
        if (renderers.isFile()) {
            for (String line : Files.readAllLines(renderers.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    devices.add(new DlnaRenderer(line.trim(), maxAge));
                }
            }
        }
        File[] servers = new File(folder, "servers").listFiles(File::isDirectory);
        for (File server : servers == null ? new File[0] : servers) {
            devices.add(new DlnaMediaServer(server.getName(), server, maxAge));
        }
        return devices;
    }

    /** Starts the HTTP side and the SSDP responder; returns the SSDP port. */
    public int start() throws IOException {
        http = new HttpStandIn(0);
        http.handle("/desc.xml", (exchange, path, body) -> HttpStandIn.Answer.text("text/xml; charset=\"utf-8\"", description()));
        // Only the description and control paths get a handler, so the SCPD and event URLs the
        // description lists are not served here, whereas a UPnP device serves its service
        // descriptions and accepts event subscriptions.
        http.handle("/control/", (exchange, path, body) -> soap(path, exchange.getRequestHeaders().getFirst("SOAPACTION"), body));
        ssdp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        Thread responder = new Thread(this::answerSearches, name + " SSDP");
        responder.setDaemon(true);
        responder.start();
        return ssdp.getLocalPort();
    }

    /** Stops answering: SSDP, description and actions. */
    public void stop() {
        if (ssdp != null) {
            ssdp.close();
        }
        if (http != null) {
            http.stop();
        }
    }

    protected abstract Map<String, String> action(String service, String action, Map<String, String> args) throws Fault;

    private static String type(String service) {
        return "urn:schemas-upnp-org:service:" + service + ":1";
    }

    private String description() {
        StringBuilder list = new StringBuilder();
        for (String service : services) {
            list.append("<service><serviceType>").append(type(service)).append("</serviceType><serviceId>urn:upnp-org:serviceId:")
                    .append(service).append("</serviceId><SCPDURL>/scpd/").append(service).append(".xml</SCPDURL><controlURL>/control/")
                    .append(service).append("</controlURL><eventSubURL>/event/").append(service).append("</eventSubURL></service>");
        }
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device><deviceType>" + deviceType + "</deviceType><friendlyName>" + xml(name) + "</friendlyName>"
                + "<manufacturer>Stand-in</manufacturer><modelName>" + getClass().getSimpleName() + "</modelName><UDN>" + udn + "</UDN>"
                + "<serviceList>" + list + "</serviceList></device></root>";
    }

    private HttpStandIn.Answer soap(String service, String soapAction, String body) throws IOException {
        String header = soapAction == null ? "" : soapAction.replace("\"", "");
        String action = header.substring(header.indexOf('#') + 1);
        Map<String, String> args = new LinkedHashMap<>();
        try {
            Element envelope = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            Node call = firstElement(firstElement(envelope));
            for (Node n = call == null ? null : call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    args.put(n.getNodeName(), n.getTextContent());
                }
            }
        } catch (Exception e) {
            return fault(402, "Invalid Args");
        }
        try {
            StringBuilder out = new StringBuilder();
            for (Map.Entry<String, String> result : action(service, action, args).entrySet()) {
                out.append('<').append(result.getKey()).append('>').append(xml(result.getValue())).append("</").append(result.getKey()).append('>');
            }
            return HttpStandIn.Answer.text("text/xml; charset=\"utf-8\"", envelope("<u:" + action + "Response xmlns:u=\"" + type(service)
                    + "\">" + out + "</u:" + action + "Response>"));
        } catch (Fault f) {
            return fault(f.code, f.getMessage());
        }
    }

    private static Node firstElement(Node parent) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return n;
            }
        }
        return null;
    }

    private static HttpStandIn.Answer fault(int code, String description) {
        return new HttpStandIn.Answer(500, "text/xml; charset=\"utf-8\"", envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring>"
                + "<detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode><errorDescription>"
                + xml(description) + "</errorDescription></UPnPError></detail></s:Fault>").getBytes(StandardCharsets.UTF_8), null);
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + content + "</s:Body></s:Envelope>";
    }

    static String xml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The device is only found by searching: it never sends the NOTIFY ssdp:alive or ssdp:byebye
     * announcements a UPnP device multicasts, and it answers at once rather than after a random
     * delay within the search's MX.
     */
    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(packet);
                String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                String st = null;
                for (String line : request.split("\r\n")) {
                    if (line.toUpperCase().startsWith("ST:")) {
                        st = line.substring(3).trim();
                    }
                }
                if (!request.startsWith("M-SEARCH") || st == null
                        || !(st.equals("ssdp:all") || st.equals("upnp:rootdevice") || st.equals(deviceType) || st.equals(udn))) {
                    continue;
                }
                // ssdp:all gets one answer, with the device type; a UPnP device answers it once
                // for upnp:rootdevice, its UDN, its device type and each service type, and a
                // search for a service type gets no answer here at all.
                String answerSt = st.equals("ssdp:all") ? deviceType : st;
                byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=" + maxAge + "\r\nEXT:\r\nLOCATION: " + http.url("/desc.xml")
                        + "\r\nSERVER: Java UPnP/1.0 StandIn/1.0\r\nST: " + answerSt + "\r\nUSN: " + udn
                        + (answerSt.equals(udn) ? "" : "::" + answerSt) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }
}
