/*
 * Stand-in for kSOAP2's SoapSerializationEnvelope (the library is not served): writes the request
 * object as a SOAP 1.1 envelope and reads the reply body's first element, with its simple child
 * elements as properties; a SOAP fault becomes an IOException. With dotNet the properties take the
 * method's namespace, otherwise they are unqualified.
 */
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    public String toXml() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header/><v:Body>");
        String tag = dotNet ? request.getName() : "n0:" + request.getName();
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(request.getNamespace())).append("\">");
        for (Map.Entry<String, Object> property : request.getProperties().entrySet()) {
            xml.append('<').append(property.getKey()).append('>')
                    .append(escape(String.valueOf(property.getValue())))
                    .append("</").append(property.getKey()).append('>');
        }
        return xml.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName())
                && ENV.equals(parser.getNamespace()))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new IOException("no SOAP body in the reply");
            }
        }
        parser.nextTag();
        SoapObject reply = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            // Each child's text is kept as a String, where kSOAP2 gives SoapPrimitive values, and
            // a child that holds elements makes nextText throw.
            reply.addProperty(parser.getName(), parser.nextText());
        }
        // A fault throws IOException here, where kSOAP2 keeps it as a SoapFault in bodyIn.
        if ("Fault".equals(reply.getName()) && ENV.equals(reply.getNamespace())) {
            throw new IOException("SOAP fault: " + reply.getProperties().get("faultstring"));
        }
        bodyIn = reply;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
