/*
 * Stand-in for the app's .NET SOAP web service (namespace http://tempuri.org/) and its update
 * download, which cannot be had here. It listens on 127.0.0.1 and answers SOAP 1.1 posts to any
 * path, dispatched on the body's element, which must match the SOAPAction header:
 *  - covidTrackingPerson(strdata): keeps the record and answers its number (1, 2, ...);
 *  - selfservicescan(strdata = owner, code): records the check-in and answers a text made from them;
 *  - NewUpdateqr: a .NET DataSet with one row (update_available, text) from the start arguments.
 * A GET of any path serves the update file it was started with.
 * Run alone: java stubs/server/WebServiceStandIn.java PORT VERSION TEXT FILE
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class WebServiceStandIn {
    private static final String NAMESPACE = "http://tempuri.org/";
    public final List<String> records = Collections.synchronizedList(new ArrayList<>());
    public final List<String> checkins = Collections.synchronizedList(new ArrayList<>());
    private final String version, text;
    private final File file;
    private HttpServer server;

    public WebServiceStandIn(String version, String text, File file) {
        this.version = version;
        this.text = text;
        this.file = file;
    }

    public static void main(String[] args) throws IOException {
        int port = new WebServiceStandIn(args[1], args[2], new File(args[3])).start(Integer.parseInt(args[0]));
        System.out.println("Listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts on the port (0 takes a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] reply;
        if (exchange.getRequestMethod().equals("GET")) {
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            reply = Files.readAllBytes(file.toPath());
        } else {
            String body;
            try {
                body = answer(exchange);
            } catch (Exception e) {
                status = 500;
                body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                        + "</faultstring></soap:Fault>";
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private String answer(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
        Element call = children(children(envelope).get(0)).get(0);
        String method = call.getLocalName();
        if (!("\"" + NAMESPACE + method + "\"").equals(exchange.getRequestHeaders().getFirst("SOAPAction"))) {
            throw new IllegalArgumentException("SOAPAction does not match " + method);
        }
        Map<String, String> params = new HashMap<>();
        for (Element param : children(call)) {
            params.put(param.getLocalName(), param.getTextContent());
        }
        String result;
        switch (method) {
            case "covidTrackingPerson":
                synchronized (records) {
                    records.add(params.get("strdata"));
                    result = String.valueOf(records.size());
                }
                break;
            case "selfservicescan":
                checkins.add(params.get("strdata") + " " + params.get("code"));
                result = escape("Code " + params.get("code") + " checked in at " + params.get("strdata"));
                break;
            case "NewUpdateqr":
                result = "<xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\">"
                        + "<xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\"><xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">"
                        + "<xs:element name=\"Table\"><xs:complexType><xs:sequence><xs:element name=\"update_available\" type=\"xs:string\" minOccurs=\"0\"/>"
                        + "<xs:element name=\"text\" type=\"xs:string\" minOccurs=\"0\"/></xs:sequence></xs:complexType></xs:element>"
                        + "</xs:choice></xs:complexType></xs:element></xs:schema>"
                        + "<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">"
                        + "<DocumentElement xmlns=\"\"><Table diffgr:id=\"Table1\" msdata:rowOrder=\"0\"><update_available>" + escape(version)
                        + "</update_available><text>" + escape(text) + "</text></Table></DocumentElement></diffgr:diffgram>";
                break;
            default:
                throw new IllegalArgumentException("No such method: " + method);
        }
        return "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>" + result + "</" + method
                + "Result></" + method + "Response>";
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
