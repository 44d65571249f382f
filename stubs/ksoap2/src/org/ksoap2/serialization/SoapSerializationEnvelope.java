// Stand-in for the ksoap2 library: writes the request as a SOAP 1.1 envelope and hands back the
// parsed reply. With dotNet the parameters stand in the operation's namespace, as .NET expects.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;
    private SoapObject request;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        request = (SoapObject) soapObject;
    }

    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        String prefix = dotNet ? "" : "n0:";
        xml.append('<').append(prefix).append(request.name).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(request.namespace)).append("\">");
        for (String[] property : request.properties) {
            xml.append('<').append(property[0]).append('>').append(escape(property[1]))
                    .append("</").append(property[0]).append('>');
        }
        xml.append("</").append(prefix).append(request.name).append("></soap:Body></soap:Envelope>");
        return xml.toString();
    }

    public void setBodyIn(Element body) {
        bodyIn = body;
    }

    /** The operation's response element; a Fault is thrown with its faultstring. */
    public Object getResponse() throws SoapFault {
        if (bodyIn == null) {
            throw new SoapFault("No response");
        }
        if (bodyIn.getLocalName().equals("Fault")) {
            Node faultstring = bodyIn.getElementsByTagName("faultstring").item(0);
            throw new SoapFault(faultstring == null ? "SOAP Fault" : faultstring.getTextContent());
        }
        return bodyIn;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
