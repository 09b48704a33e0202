/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope, which no reachable registry serves. It
 * writes the request as a SOAP 1.1 envelope and reads the reply body into a tree: an element with
 * child elements becomes a SoapObject whose properties are named by their local names, a text-only
 * element a SoapPrimitive. A SOAP fault throws.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /** Parameters in the method's namespace, as .NET services read them; else unqualified. */
    public boolean dotNet;
    public Object bodyOut, bodyIn;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** The first property of the reply's body element. */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    public String write() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(ENV).append("\"><soap:Body><").append(request.name)
                .append(" xmlns=\"").append(request.namespace).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.names.get(i);
            xml.append('<').append(name).append(dotNet ? ">" : " xmlns=\"\">")
                    .append(escape(String.valueOf(request.getProperty(i)))).append("</").append(name).append('>');
        }
        return xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>").toString();
    }

    public void parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
        for (Element part : children(envelope)) {
            if (part.getLocalName().equals("Body")) {
                Element response = children(part).get(0);
                if (response.getLocalName().equals("Fault")) {
                    throw new IOException("SOAP fault: " + response.getTextContent().trim());
                }
                bodyIn = read(response);
            }
        }
    }

    private static Object read(Element element) {
        List<Element> children = children(element);
        if (children.isEmpty()) {
            return new SoapPrimitive(element.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element child : children) {
            object.addProperty(child.getLocalName(), read(child));
        }
        return object;
    }

    private static List<Element> children(Element element) {
        List<Element> children = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
