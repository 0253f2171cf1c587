/*
 * Builds a fixture of a temporary directory tree and an in-process HTTP server that serves byte
 * arrays from a map and records each requested name. Its factory methods wire the real downloader,
 * missing-leaflet downloader and processor factory to that fixture. Helpers write SQLite files
 * into the data directory, build SOAP NetDo requests, run a request through a processor and parse
 * the XML reply, and poll for a condition. close only stops the HTTP server.
 */
package com.cg.brevir;

import com.cg.brevir.container.MissingLetakDownloader;
import com.cg.brevir.server.ProcessorFactory;
import com.cg.brevir.server.netdoserver.get.downloader.LsmBlobDownloader;
import com.cg.brevir.server.netdoserver.get.letak.LocalDbLetakCacheExtractor;
import com.cg.brevir.support.RuntimeUtils;
import com.cg.brevir.support.WarPathResolver;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A temp root R with the war path R/a/b/c/war and R/data/brevir, an LSM served over HTTP from
 * memory, and the parts joined as BrevirServlet joins them.
 */
public class TestSupport implements AutoCloseable {
    /**
     * These are SOAPAction header values with their literal surrounding double quotes, as the
     * header carries them.
     */
    public static final String PING = "\"http://cz.cgm.com/IMSQLWcfInterface/Ping\"";
    public static final String NETDO = "\"http://cz.cgm.com/IMSQLWcfInterface/NetDo\"";
    /**
     * A test can recognise the missing-leaflet fallback by comparing response bytes with this
     * value.
     */
    public static final byte[] MISSING_PDF = "%PDF missing".getBytes(StandardCharsets.US_ASCII);

    public final Path root;
    public final Path dataDir;
    public final WarPathResolver warPathResolver;
    /** LSM files by name; the paths it was asked for, in order */
    public final Map<String, byte[]> lsmFiles = new ConcurrentHashMap<>();
    public final List<String> lsmRequests = new CopyOnWriteArrayList<>();
    private final HttpServer lsm;

    public TestSupport() throws Exception {
        root = Files.createTempDirectory("brevir");
        Path warPath = Files.createDirectories(root.resolve("a/b/c/war"));
        dataDir = Files.createDirectories(root.resolve("data/brevir"));
        warPathResolver = new WarPathResolver(warPath.toString());
        // Port 0 lets the system choose a free port, which lsmDownloader reads back. A backlog of
        // 0 means the system default.
        lsm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        lsm.createContext("/", exchange -> {
            // Dropping the leading slash turns "/sukl.xml" into the map key "sukl.xml". getPath is
            // percent-decoded. Ids from uniqueLetakId use only letters, digits, hyphens and dots,
            // which URLEncoder leaves unchanged.
            String name = exchange.getRequestURI().getPath().substring(1);
            lsmRequests.add(name);
            byte[] body = lsmFiles.get(name);
            // An unknown name gets a 404 with no body. The downloader's openStream then throws
            // IOException, which is what sends CompositLetakExtractor to the missing-leaflet
            // fallback.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            // Closing the exchange completes the response. Without it, the client would keep
            // waiting for the body.
            exchange.close();
        });
        lsm.start();
    }

    public LsmBlobDownloader lsmDownloader() {
        // The trailing slash is required because LsmBlobDownloader appends names directly to the
        // base.
        return new LsmBlobDownloader("http://127.0.0.1:" + lsm.getAddress().getPort() + "/");
    }

    /** A servlet config whose context has the war path as its real path and serves MISSING_PDF */
    public ServletConfig servletConfig() {
        // The dynamic proxy answers only getRealPath and getResourceAsStream. Every other method
        // returns null, and a method with a primitive return type would therefore throw when
        // called.
        ServletContext context = (ServletContext) Proxy.newProxyInstance(TestSupport.class.getClassLoader(), new Class<?>[]{ServletContext.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getRealPath" -> warPathResolver.ResolveWarPath();
                    // Only this exact path yields bytes. Each call makes a new stream, so repeated
                    // reads each get the whole content.
                    case "getResourceAsStream" -> "/WEB-INF/missing_letak.pdf".equals(args[0]) ? new ByteArrayInputStream(MISSING_PDF) : null;
                    default -> null;
                });
        // Every ServletConfig method answers with the context, so only getServletContext may be
        // called on this config.
        return (ServletConfig) Proxy.newProxyInstance(TestSupport.class.getClassLoader(), new Class<?>[]{ServletConfig.class},
                (proxy, method, args) -> context);
    }

    public MissingLetakDownloader missingLetakDownloader() {
        return new MissingLetakDownloader(servletConfig());
    }

    public ProcessorFactory processorFactory() {
        // Each call builds a new factory with a new downloader and a new missing-leaflet
        // downloader.
        return new ProcessorFactory(warPathResolver, lsmDownloader(),
                new LocalDbLetakCacheExtractor(RuntimeUtils.createGlobalDb()), missingLetakDownloader());
    }

    public static String sukl(String id, int size) {
        // This is a one-entry index in the shape SuklXmlDocument reads: sukl("X.pdf", 12) gives
        // <sukl><pdf name="X.pdf" ver="1" size="12"/></sukl>. The id is spliced in unescaped, so
        // it must not contain quotes or ampersands.
        return "<sukl><pdf name=\"" + id + "\" ver=\"1\" size=\"" + size + "\"/></sukl>";
    }

    public static String uniqueLetakId() {
        // A random UUID makes ids differ on each call, so a cache lookup does not hit an entry
        // written by another test.
        return "SPC" + UUID.randomUUID() + ".pdf";
    }

    public void sqlite(String fileName, String... statements) throws Exception {
        // The SQLite driver creates the file if it is absent. The statements run in the given
        // order under JDBC's default auto-commit.
        try (Connection con = DriverManager.getConnection("jdbc:sqlite:" + dataDir.resolve(fileName));
             Statement st = con.createStatement()) {
            for (String sql : statements) st.execute(sql);
        }
    }

    /** A brevir database whose manifest holds createDate and online */
    public void brevirDb(String fileName, String createDate) throws Exception {
        // createDate is spliced into the SQL text, so it must not contain a single quote.
        sqlite(fileName, "CREATE TABLE manifest(property TEXT PRIMARY KEY, value TEXT)",
                "INSERT INTO manifest VALUES('createDate','" + createDate + "'),('online','0')");
    }

    public Document process(ProcessorFactory factory, String soapAction, String body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // UTF-8 is used both to encode the request body and as the charset passed to the
        // processor. The reply must be well-formed XML, or the parse below throws.
        factory.createFromSoapAction(soapAction).process(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), out, "UTF-8");
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
    }

    /** A NetDo request: v1 routine, v2 database file, v3 table, v4 columns, v5 values; v6-v16 nil */
    public static String netDo(String v1, String db, String table, String[] columns, Object[] values) {
        // Prefixes used: s is the SOAP envelope, i is XML Schema instance for type and nil, b is
        // XML Schema for primitive type names, and a is the arrays serialization namespace.
        StringBuilder sb = new StringBuilder("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:b=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:a=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\"><s:Body><NetDo xmlns=\"http://cz.cgm.com/\">"
                + "<routine>NetDo</routine><v1 i:type=\"b:string\">" + v1 + "</v1><v2 i:type=\"b:string\">" + db + "</v2>"
                + "<v3 i:type=\"b:string\">" + table + "</v3><v4 i:type=\"a:ArrayOfstring\">");
        for (String column : columns) sb.append("<a:string>").append(column).append("</a:string>");
        sb.append("</v4><v5 i:type=\"a:ArrayOfanyType\">");
        for (Object value : values) {
            // null becomes a nil anyType and Integer becomes b:int. Any other value becomes
            // b:string via toString, unescaped.
            if (value == null) sb.append("<a:anyType i:nil=\"true\"/>");
            else sb.append("<a:anyType i:type=\"b:").append(value instanceof Integer ? "int" : "string").append("\">").append(value).append("</a:anyType>");
        }
        sb.append("</v5>");
        // Slots v6 to v16 are emitted as nil, so all sixteen slots are present in the request.
        for (int i = 6; i <= 16; i++) sb.append("<v").append(i).append(" i:nil=\"true\"/>");
        return sb.append("</NetDo></s:Body></s:Envelope>").toString();
    }

    public static String text(Document doc, String localName) {
        // Takes the first element with that local name in the cz.cgm.com namespace. If there is
        // none, item(0) is null and the call throws NullPointerException.
        return doc.getElementsByTagNameNS("http://cz.cgm.com/", localName).item(0).getTextContent();
    }

    /** The v5 items of a NetDoResponse: their text, or null where nil */
    public static String[] values(Document doc) {
        // Collects every anyType element in the response in document order, wherever it appears.
        NodeList items = doc.getElementsByTagNameNS("http://schemas.microsoft.com/2003/10/Serialization/Arrays", "anyType");
        String[] result = new String[items.getLength()];
        for (int i = 0; i < result.length; i++) {
            Element item = (Element) items.item(i);
            // getAttributeNS returns an empty string when the attribute is absent, so only an
            // explicit "true" counts as nil.
            boolean nil = "true".equals(item.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
            result[i] = nil ? null : item.getTextContent();
        }
        return result;
    }

    public static String readOrEmpty(Path file) {
        try {
            // A missing or unreadable file gives "" instead of an exception, so an await condition
            // can poll a file that has not been written yet.
            return Files.readString(file);
        } catch (IOException e) {
            return "";
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times, 100 ms apart (about 10 seconds), and returns silently on
        // timeout. The caller must assert the condition afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges.
        lsm.stop(0);
    }
}
