// Stand-in for the ksoap2 library: posts the envelope to the endpoint over HTTP (java.net) and
// parses the reply into the envelope. With debug the raw reply is kept in responseDump.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Posts the envelope as UTF-8 XML and stores the first element inside the reply's Body for
 * getResponse.
 */
public class AndroidHttpTransport {

    public boolean debug;
    public String responseDump;
    private final String url;

    public AndroidHttpTransport(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapSerializationEnvelope soapEnvelope = (SoapSerializationEnvelope) envelope;
        byte[] request = soapEnvelope.toXml().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        // A SOAP 1.1 Fault comes with status 500 and is read like any other reply.
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        byte[] reply;
        try (InputStream stream = in) {
            reply = stream.readAllBytes();
        }
        // Only the reply is kept here, unlike ksoap2, which with debug also keeps the request in
        // requestDump.
        if (debug) {
            responseDump = new String(reply, StandardCharsets.UTF_8);
        }
        soapEnvelope.setBodyIn(parseBody(reply));
    }

    private static Element parseBody(byte[] reply) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply)).getDocumentElement();
            Node body = envelope.getElementsByTagNameNS(envelope.getNamespaceURI(), "Body").item(0);
            for (Node child = body == null ? null : body.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    return (Element) child;
                }
            }
            throw new IOException("No SOAP body in the reply");
        } catch (org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
            // ksoap2 reports unparsable replies as XmlPullParserException; this stub wraps them in
            // IOException.
            throw new IOException("Unreadable SOAP reply: " + e.getMessage(), e);
        }
    }
}
