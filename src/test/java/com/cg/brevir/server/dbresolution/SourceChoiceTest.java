/*
 * Checks which brevir database answers a request that names brevir.db3. Each test writes
 * databases, and sometimes a config file with a force-offline key, and then asks for the manifest
 * createDate row. The reply's v2 element names the database that answered. One factory serves
 * every request in a test, so it must choose per request and must read the config file again after
 * it changes.
 */
package com.cg.brevir.server.dbresolution;

import static com.cg.brevir.TestSupport.NETDO;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cg.brevir.TestSupport;
import com.cg.brevir.server.ProcessorFactory;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Which brevir database answers: config force-offline, else the newest createDate. */
class SourceChoiceTest {
    final TestSupport support = new TestSupport();
    /**
     * Built before any database exists, so the tests show that the choice is made per request and
     * not when the factory is created.
     */
    final ProcessorFactory factory = support.processorFactory();

    SourceChoiceTest() throws Exception {
    }

    @AfterEach
    void close() {
        factory.getLoader().close();
        support.close();
    }

    /**
     * Returns the v2 text, which is the file name of the database that answered.
     */
    String answeringDatabase() throws Exception {
        return TestSupport.text(support.process(factory, NETDO, TestSupport.netDo("ISqlServer.Get", "brevir.db3", "manifest",
                new String[]{"property", "value"}, new Object[]{"createDate", null})), "v2");
    }

    void writeConfig(String forceOffline, long lastModified) throws Exception {
        // This is the path under the fixture root where the config file is expected.
        Path config = Files.createDirectories(support.root.resolve("bin/brevir-1")).resolve("cgm.brevir-1.exe.config");
        Files.writeString(config, "<configuration><appSettings><add key=\"force-offline\" value=\"" + forceOffline + "\"/></appSettings></configuration>");
        // Each write sets its own time, and the second is 2000 ms after the first, so the two
        // versions of the file differ in modification time.
        config.toFile().setLastModified(lastModified);
    }

    @Test
    void configForcesOfflineElseNewestWins() throws Exception {
        support.brevirDb("brevir.db3", "2024-01-01");
        support.brevirDb("brevir.online.db3", "2025-01-01");
        // With no config file, the later createDate of 2025 wins.
        assertEquals("brevir.online.db3", answeringDatabase());
        writeConfig("1", 1_000_000_000_000L);
        // force-offline set to 1 overrides the newer online database.
        assertEquals("brevir.db3", answeringDatabase());
        // a changed file is read again
        writeConfig("0", 1_000_000_002_000L);
        assertEquals("brevir.online.db3", answeringDatabase());
    }

    @Test
    void tieKeepsOffline() throws Exception {
        support.brevirDb("brevir.db3", "2024-01-01");
        support.brevirDb("brevir.online.db3", "2024-01-01");
        // With equal createDates the offline file is kept.
        assertEquals("brevir.db3", answeringDatabase());
    }

    @Test
    void noUsableDatabaseFails() throws Exception {
        // With no database at all, the failure comes as soon as a processor is requested.
        assertThrows(IllegalStateException.class, () -> factory.createFromSoapAction(NETDO));
        // a file that is not a database is skipped
        Files.writeString(support.dataDir.resolve("brevir.online.db3"), "not a database");
        assertThrows(IllegalStateException.class, () -> factory.createFromSoapAction(NETDO));
    }
}
