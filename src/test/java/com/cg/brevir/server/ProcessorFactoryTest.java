/*
 * Runs ProcessorFactory end to end on a TestSupport fixture. Each test first writes SQLite
 * databases, a leaflet index or files for the fake download side into the fixture. It then builds
 * the factory, picks a processor by SOAP action and checks the SOAP reply that processor writes.
 * The factory is built inside each test only after the files it reads exist. It is kept in a field
 * so the after-each hook can close its loader before the fixture closes. Replies are read through
 * TestSupport helpers that return element text and the returned value array.
 */
package com.cg.brevir.server;

import static com.cg.brevir.TestSupport.NETDO;
import static com.cg.brevir.TestSupport.PING;
import static com.cg.brevir.TestSupport.netDo;
import static com.cg.brevir.TestSupport.text;
import static com.cg.brevir.TestSupport.values;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.brevir.TestSupport;
import com.cg.brevir.server.netdoserver.get.letak.LocalDbLetakCacheExtractor;
import com.cg.brevir.support.RuntimeUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Ping, the brevir and letak gets, the leaflet index and bad requests, each through
 * ProcessorFactory as BrevirServlet uses it.
 */
class ProcessorFactoryTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own fixture
     * directories.
     */
    final TestSupport support = new TestSupport();
    /**
     * Stays null until a test builds it, so the hook must check for null.
     */
    ProcessorFactory factory;

    /**
     * Java lets a field initializer throw a checked exception only if every constructor declares
     * it, and the TestSupport initializer above can throw.
     */
    ProcessorFactoryTest() throws Exception {
    }

    @AfterEach
    void close() {
        // A test that fails before building the factory leaves this null. The loader is then
        // skipped and only the fixture is closed.
        if (factory != null) factory.getLoader().close();
        support.close();
    }

    @Test
    void pingAnswersTrue() throws Exception {
        factory = support.processorFactory();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Ping does not read a request, so null is passed as the input stream.
        factory.createFromSoapAction(PING).process(null, out, "UTF-8");
        // The whole reply is compared as one string, so no XML declaration or whitespace may
        // appear in it.
        assertEquals("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<PingResponse xmlns=\"http://cz.cgm.com/\"><PingResult>true</PingResult></PingResponse>"
                + "</s:Body></s:Envelope>", out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void brevirGetReadsRowFromNewestDatabase() throws Exception {
        // Both files are brevir databases. The online one carries the later createDate, so it
        // answers even though the request names brevir.db3.
        support.brevirDb("brevir.db3", "2024-01-01");
        support.brevirDb("brevir.online.db3", "2025-01-01");
        // The drug table exists only in the online file, so the row can only come from the
        // database that was actually chosen.
        support.sqlite("brevir.online.db3", "CREATE TABLE drug(id INTEGER PRIMARY KEY, name TEXT, price FLOAT)",
                "INSERT INTO drug VALUES(1,'Paralen',3.5),(2,'Ibalgin',12.9)");
        factory = support.processorFactory();
        // Key 2 selects Ibalgin. The nulls are slots to be filled, and "unknown" names a column
        // the table lacks.
        Document response = support.process(factory, NETDO, netDo("ISqlServer.Get", "brevir.db3", "drug",
                new String[]{"id", "name", "price", "unknown"}, new Object[]{2, null, null, "x"}));
        assertEquals("true", text(response, "NetDoResult"));
        // v2 reports the database that answered, not the name sent in the request.
        assertEquals("brevir.online.db3", text(response, "v2"));
        // The stored 12.9 is expected back as "12", and the column missing from the table comes
        // back as null.
        assertArrayEquals(new String[]{"2", "Ibalgin", "12", null}, values(response));
    }

    @Test
    void letakGetDownloadsThenServesFromCache() throws Exception {
        // A fresh id keeps this test apart from leaflets that other tests put in the shared global
        // cache.
        String id = TestSupport.uniqueLetakId();
        byte[] pdf = "%PDF-1.4 leaflet".getBytes(StandardCharsets.US_ASCII);
        // The saved index lists the leaflet with its byte length, and the cache is checked against
        // that size.
        Files.writeString(support.dataDir.resolve("sukl.xml"), TestSupport.sukl(id, pdf.length));
        // This is what the fake download side serves for the id.
        support.lsmFiles.put(id, pdf);
        support.brevirDb("brevir.db3", "2024-01-01");
        factory = support.processorFactory();
        String request = netDo("ISqlServer.Get", "letak.db3", "letak", new String[]{"letakId", "data", "ver"}, new Object[]{id, null, "1"});
        // The first call must download the leaflet and the second must serve it again.
        for (int call = 0; call < 2; call++) {
            Document response = support.process(factory, NETDO, request);
            assertEquals("true", text(response, "NetDoResult"));
            assertEquals("letak.db3", text(response, "v2"));
            String[] values = values(response);
            assertEquals(id, values[0]);
            // Leaflet bytes arrive Base64 encoded. The MIME decoder also accepts line breaks
            // inside the text.
            assertArrayEquals(pdf, Base64.getMimeDecoder().decode(values[1]));
            assertEquals("1", values[2]);
        }
        // The request list is filtered to this id because other downloads, such as the index, may
        // appear in it. Exactly one hit proves the second call used the cache.
        assertEquals(List.of(id), support.lsmRequests.stream().filter(id::equals).toList());
    }

    @Test
    void leafletIndexIsDownloadedAndSavedAtStart() throws Exception {
        String id = TestSupport.uniqueLetakId();
        byte[] cached = "%PDF cached".getBytes(StandardCharsets.US_ASCII);
        // The leaflet is cached with a matching size before the factory exists.
        new LocalDbLetakCacheExtractor(RuntimeUtils.createGlobalDb()).updateEncryptFileInCache(id, cached, cached.length);
        // The index is placed only on the download side, not in the data directory, so the factory
        // has to fetch and save it on its own.
        support.lsmFiles.put("sukl.xml", TestSupport.sukl(id, cached.length).getBytes(StandardCharsets.UTF_8));
        support.brevirDb("brevir.db3", "2024-01-01");
        // Only the download side has the index at this point, so this file exists only once the
        // factory saves it.
        Path saved = support.dataDir.resolve("sukl.xml");
        factory = support.processorFactory();
        // the saved index is complete once its root is closed
        TestSupport.await(() -> TestSupport.readOrEmpty(saved).endsWith("</sukl>"));
        assertTrue(Files.readString(saved).contains("name=\"" + id + "\""));
        // The freshly saved index gives the cached size, so the leaflet is expected to come
        // straight from the cache.
        Document response = support.process(factory, NETDO,
                netDo("ISqlServer.Get", "letak.db3", "letak", new String[]{"letakId", "data"}, new Object[]{id, null}));
        assertArrayEquals(cached, Base64.getMimeDecoder().decode(values(response)[1]));
        // The index is the only download, so the leaflet bytes did not come from the download
        // side.
        assertEquals(List.of("sukl.xml"), support.lsmRequests);
    }

    @Test
    void badRequestsFail() throws Exception {
        support.brevirDb("brevir.db3", "2024-01-01");
        factory = support.processorFactory();
        // An action the factory does not know fails when the processor is created, before any
        // request is read.
        assertThrows(IllegalStateException.class, () -> factory.createFromSoapAction("\"http://cz.cgm.com/IMSQLWcfInterface/Other\""));
        // Only Get is served, so a Set request fails while it is being processed.
        assertThrows(IllegalStateException.class, () -> support.process(factory, NETDO,
                netDo("ISqlServer.Set", "brevir.db3", "manifest", new String[]{"property"}, new Object[]{"online"})));
        // A truncated envelope fails in the XML parser itself.
        assertThrows(SAXException.class, () -> support.process(factory, NETDO, "<s:Envelope"));
        // Well-formed XML without the expected namespaces or a NetDo element fails in the request
        // parsing that follows.
        assertThrows(ParseException.class, () -> support.process(factory, NETDO, "<Envelope><Body/></Envelope>"));
    }
}
