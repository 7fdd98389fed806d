/*
 * Feeds fixed text through the UPnP parsing helpers of ControlPoint and UpnpService and checks the
 * results. SSDP datagrams become header maps, and a device description becomes a ConnectableDevice
 * tree with resolved service URLs. SOAP control replies either fill an ActionInvocation's outputs
 * or throw UpnpError. Each test builds its input in memory and shares no state with the others.
 */
package unnamed;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class UpnpParsingTest {

    @Test
    public void readsSearchAnswersAndIgnoresOtherDatagrams() {
        // The test expects header names as upper-case map keys, as the LOCATION and CACHE-CONTROL
        // look-ups show; this datagram uses CRLF line ends.
        Map<String, String> answer = ControlPoint.parseSsdpResponse("HTTP/1.1 200 OK\r\nCache-Control: max-age = 120\r\n"
                + "Location: http://127.0.0.1:5000/desc.xml\r\nST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n"
                + "USN: uuid:abc::urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n");
        assertEquals("http://127.0.0.1:5000/desc.xml", answer.get("LOCATION"));
        // The part of the USN before the double colon is expected as the UDN, so
        // uuid:abc::urn:...:MediaRenderer:1 gives uuid:abc.
        assertEquals("uuid:abc", UpnpService.udnOf(answer.get("USN")));
        // Spaces around the equals sign must be tolerated: max-age = 120 gives 120.
        assertEquals(120, UpnpService.maxAgeOf(answer.get("CACHE-CONTROL")));

        // A NOTIFY with bare LF line ends is accepted too, and its NT value is expected under the
        // ST key.
        Map<String, String> notify = ControlPoint.parseSsdpResponse("NOTIFY * HTTP/1.1\nNT: upnp:rootdevice\nNTS: ssdp:byebye\nUSN: uuid:abc\n\n");
        assertEquals("upnp:rootdevice", notify.get("ST"));

        assertNull(ControlPoint.parseSsdpResponse("M-SEARCH * HTTP/1.1\r\nST: ssdp:all\r\nUSN: uuid:abc\r\n\r\n"));
        // This answer has ST but neither Location nor USN, and null is expected, as for the search
        // request above.
        assertNull(ControlPoint.parseSsdpResponse("HTTP/1.1 200 OK\r\nST: ssdp:all\r\n\r\n"));
    }

    @Test
    public void readsDescriptionWithBaseUrlServicesAndEmbeddedDevices() throws Exception {
        String xml = "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><URLBase>http://10.0.0.5:49152/dev/</URLBase><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:2</deviceType><friendlyName>Den TV</friendlyName>"
                + "<manufacturer>Acme</manufacturer><UDN>uuid:tv</UDN><serviceList>"
                + "<service><serviceType>urn:schemas-upnp-org:service:ConnectionManager:2</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:ConnectionManager</serviceId><controlURL>cm/control</controlURL></service>"
                + "</serviceList><deviceList><device><deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>"
                + "<friendlyName>Den Files</friendlyName><UDN>uuid:files</UDN></device></deviceList></device></root>";
        // The URL passed here is the description's own location; the URLBase element in the XML is
        // expected to take precedence when relative service URLs are resolved.
        ConnectableDevice device = UpnpService.parseDescription(new ByteArrayInputStream(xml.getBytes("UTF-8")),
                new URL("http://10.0.0.5:49152/desc.xml"));

        assertEquals("urn:schemas-upnp-org:device:MediaRenderer:2", device.getDeviceType().toString());
        assertEquals("Den TV", device.getDeviceDescription().getUdn());
        assertEquals("Acme", device.getDeviceDescription().getDeviceInfo().getManufacturer());
        RemoteService service = device.findServiceByType(new ServiceType("ConnectionManager"));
        assertEquals(new URL("http://10.0.0.5:49152/dev/cm/control"), service.getControlUrl());
        assertEquals(service, device.findServiceById(new ServiceId("schemas-upnp-org", "ConnectionManager", 2)));
        // The device offers only version 2 of this service, so asking for version 3 is expected to
        // find nothing.
        assertNull(device.findServiceByType(new ServiceType("urn:schemas-upnp-org:service:ConnectionManager:3")));
        // The device under deviceList becomes the first child, named from its friendlyName.
        assertEquals("Den Files", device.getChildren()[0].getName());
        assertEquals(DeviceType.DLNA, new DlnaDevice(device).getDeviceType());
        // The root device type ends in :2, and VERSION2 is expected.
        assertEquals(DlnaDevice.DlnaVersion.VERSION2, new DlnaDevice(device).getVersion());
    }

    @Test
    public void soapFaultBecomesUpnpErrorAndAnswerBecomesOutputs() throws Exception {
        // One invocation serves all three reads below; only the last, successful read is checked
        // for outputs.
        ActionInvocation invocation = new ActionInvocation(null, "GetVolume");
        String fault = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault><faultcode>s:Client</faultcode>"
                + "<detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>718</errorCode>"
                + "<errorDescription>Invalid InstanceID</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>";
        try {
            // A SOAP Fault sent with HTTP 500 must raise UpnpError carrying the errorCode and
            // errorDescription from the UPnPError detail.
            ControlPoint.readSoapResponse(new ByteArrayInputStream(fault.getBytes("UTF-8")), 500, invocation);
            fail();
        } catch (UpnpError error) {
            assertEquals(718, error.getErrorCode());
            assertEquals("Invalid InstanceID", error.getDescription());
        }
        try {
            // A 503 with an HTML body holds no errorCode, and -1 is expected.
            ControlPoint.readSoapResponse(new ByteArrayInputStream("<html>oops</html>".getBytes("UTF-8")), 503, invocation);
            fail();
        } catch (UpnpError error) {
            assertEquals(-1, error.getErrorCode());
        }
        String answer = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:GetVolumeResponse "
                + "xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\"><CurrentVolume>35</CurrentVolume></u:GetVolumeResponse>"
                + "</s:Body></s:Envelope>";
        ControlPoint.readSoapResponse(new ByteArrayInputStream(answer.getBytes("UTF-8")), 200, invocation);
        assertNotNull(invocation.getOutputs());
        // Outputs are looked up by element name without the u: prefix and are kept as text, so 35
        // comes back as "35".
        assertEquals("35", invocation.getOutput("CurrentVolume"));
    }
}
