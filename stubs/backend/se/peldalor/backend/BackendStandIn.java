// Stand-in for the app's SOAP backend, which cannot be had: a small HTTP server on 127.0.0.1 that
// answers each operation with the XML document of data/<Operation>/<value>.xml when one of the
// request's parameter values names such a file (the reply about that one item; a value that begins
// with a date yyyy-MM-dd is named by its token, monday+N, N its days from this week's Monday, as in
// monday, monday+1, monday-6), else of data/<Operation>.xml. It is not the backend's logic: only
// Login, LoginNew and ValidateLogin check what they are sent.
package se.peldalor.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Settings (system properties): backend.port (default 0: a free port), backend.data (default
 * stubs/backend/data). GET /files/x answers data/files/x (the documents and images the replies
 * link to). The accepted user is in data/credentials.properties. The reply documents
 * may hold {{today+N}} and {{monday+N}}, replaced by the date N days from today or from this
 * week's Monday.
 */
public class BackendStandIn {

    public static final String NAMESPACE = "http://peldalor.se/backend/";

    /** One request the app sent. */
    public static class Call {
        public final String operation;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Call(String operation, Map<String, String> params, Map<String, String> headers) {
            this.operation = operation;
            this.params = params;
            this.headers = headers;
        }
    }

    private static final Pattern DATE_TOKEN = Pattern.compile("\\{\\{(today|monday)([+-]\\d+)?}}");

    private final HttpServer server;
    private final Path data;
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> nextStatus = new HashMap<>();
    private final Map<String, String> nextDocument = new HashMap<>();

    public static BackendStandIn start() throws IOException {
        return new BackendStandIn(Integer.getInteger("backend.port", 0),
                Paths.get(System.getProperty("backend.data", "stubs/backend/data")));
    }

    public BackendStandIn(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The service address the app is given (its WebServiceAddress). */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/service.asmx";
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received so far, oldest first. */
    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The last request of that operation, or null. */
    public Call lastCall(String operation) {
        List<Call> list = calls();
        for (int i = list.size() - 1; i >= 0; i--)
            if (list.get(i).operation.equals(operation))
                return list.get(i);
        return null;
    }

    /** The next call of the operation answers this HTTP status (406: session expired; 500). */
    public synchronized void failNext(String operation, int status) {
        nextStatus.put(operation, status);
    }

    /** The next call of the operation answers this document instead of its data file. */
    public synchronized void answerNext(String operation, String document) {
        nextDocument.put(operation, document);
    }

    /** The next call of the operation answers the failure document with this text. */
    public void refuseNext(String operation, String errorMessage) {
        answerNext(operation, "<Result><Success>false</Success><ErrorMessage>" + errorMessage + "</ErrorMessage></Result>");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestMethod().equals("GET")) {
                String query = exchange.getRequestURI().getQuery();
                Path file = data.resolve("files").resolve(exchange.getRequestURI().getPath().replaceFirst("^/files/", ""));
                if (query != null && query.equalsIgnoreCase("WSDL"))
                    send(exchange, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<wsdl:definitions"
                            + " xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" targetNamespace=\""
                            + NAMESPACE + "\"/>");
                else if (exchange.getRequestURI().getPath().startsWith("/files/") && Files.isRegularFile(file)) {
                    // As bytes: the JVM's URL.getContent() would turn an image type into an AWT
                    // image source, where Android's hands the app the stream it casts to.
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    send(exchange, 200, Files.readAllBytes(file));
                }
                else
                    send(exchange, 404, "");
                return;
            }
            Element operation = operationElement(exchange.getRequestBody());
            String name = operation.getLocalName();
            Map<String, String> params = new LinkedHashMap<>();
            for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    params.put(n.getLocalName(), n.getTextContent());
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            calls.add(new Call(name, params, headers));
            System.out.println("backend: " + name + " " + params);

            Integer status;
            String next;
            synchronized (this) {
                status = nextStatus.remove(name);
                next = nextDocument.remove(name);
            }
            if (status != null) {
                send(exchange, status, "");
                return;
            }
            Path file = data.resolve(name + ".xml");
            for (String value : params.values()) {
                Path item = data.resolve(name).resolve(itemName(value) + ".xml");
                if (Files.isRegularFile(item)) {
                    file = item;
                    break;
                }
            }
            if (next == null && !Files.exists(file)) {
                System.out.println("backend: no data file " + file);
                send(exchange, 500, "");
                return;
            }
            String document = next != null ? next : accepted(name, params, headers) ? dates(Files.readString(file))
                    : "<Result><Success>false</Success><ErrorMessage>Wrong user name or password.</ErrorMessage></Result>";
            send(exchange, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<" + name + "Response xmlns=\"" + NAMESPACE + "\"><" + name + "Result>"
                    + escape(document.replaceFirst("^<\\?xml[^>]*>\\s*", "").trim())
                    + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "");
        }
    }

    private static Element operationElement(InputStream body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(body).getDocumentElement();
        for (Node b = envelope.getFirstChild(); b != null; b = b.getNextSibling())
            if (b instanceof Element && b.getLocalName().equals("Body"))
                for (Node o = b.getFirstChild(); o != null; o = o.getNextSibling())
                    if (o instanceof Element)
                        return (Element) o;
        throw new IOException("no operation in the SOAP body");
    }

    /** Login and ValidateLogin take the data's user only; LoginNew its bearer token. */
    private boolean accepted(String operation, Map<String, String> params, Map<String, String> headers)
            throws IOException {
        if (!operation.equals("Login") && !operation.equals("LoginNew") && !operation.equals("ValidateLogin"))
            return true;
        Properties user = new Properties();
        try (InputStream in = Files.newInputStream(data.resolve("credentials.properties"))) {
            user.load(in);
        }
        if (operation.equals("LoginNew"))
            return ("Bearer " + user.getProperty("token")).equals(headers.get("authorization"));
        return user.getProperty("loginName").equals(params.get("loginName"))
                && user.getProperty("password").equals(params.get("password"))
                && (operation.equals("ValidateLogin") || user.getProperty("licenseNr").equals(params.get("licenseNr")));
    }

    /** The value, or for one that begins with a date its token's name: monday, monday+N or monday-N. */
    private static String itemName(String value) {
        if (!value.matches("\\d{4}-\\d{2}-\\d{2}.*"))
            return value;
        long days = ChronoUnit.DAYS.between(monday(), LocalDate.parse(value.substring(0, 10)));
        return "monday" + (days == 0 ? "" : days > 0 ? "+" + days : String.valueOf(days));
    }

    private static LocalDate monday() {
        return LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
    }

    private static String dates(String document) {
        LocalDate today = LocalDate.now();
        LocalDate monday = monday();
        Matcher m = DATE_TOKEN.matcher(document);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            int days = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
            m.appendReplacement(out, (m.group(1).equals("today") ? today : monday).plusDays(days).toString());
        }
        return m.appendTail(out).toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
