/*
 * Tests leaflet lookup that combines a saved index file, the shared global cache database and a
 * fake download side. A cached leaflet counts only if its stored size matches the size in the
 * index. Otherwise it is downloaded again and the cache is updated, and an id the download side
 * lacks gives the fixture's missing-leaflet PDF. The background extractor refreshes the index from
 * the download side and writes it back to the file. Whatever each test builds is recorded in
 * loader and closed after the test.
 */
package com.cg.brevir.server.netdoserver.get.letak;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.brevir.TestSupport;
import com.cg.brevir.server.Db3SourceEnum;
import com.cg.brevir.server.netdoserver.get.obj.GetRequest;
import com.cg.brevir.support.RuntimeUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LetakCacheTest {
    final TestSupport support = new TestSupport();
    /**
     * This is the global cache database, shared beyond this test, which is why the leaflet id is
     * unique.
     */
    final LocalDbLetakCacheExtractor pgCache = new LocalDbLetakCacheExtractor(RuntimeUtils.createGlobalDb());
    final Path suklXml = support.dataDir.resolve("sukl.xml");
    final String id = TestSupport.uniqueLetakId();
    final byte[] oldPdf = "%PDF old".getBytes(StandardCharsets.US_ASCII);
    final byte[] newPdf = "%PDF new leaflet".getBytes(StandardCharsets.US_ASCII);
    /**
     * Set by each builder to its close method. Every test builds one, so the hook can call it
     * without a null check.
     */
    AutoCloseable loader;

    LetakCacheTest() throws Exception {
    }

    @AfterEach
    void close() throws Exception {
        loader.close();
        support.close();
    }

    CompositLetakExtractor compositLetakExtractor() {
        CompositLetakExtractor result = new CompositLetakExtractor(support.lsmDownloader(), pgCache, support.warPathResolver, support.missingLetakDownloader());
        loader = result::close;
        return result;
    }

    @Test
    void staleSizeDownloadsAgainAndFailedDownloadGivesMissingLeaflet() throws Exception {
        // The index gives the new size while the cache holds the old bytes and old size, so the
        // cached entry is stale.
        Files.writeString(suklXml, TestSupport.sukl(id, newPdf.length));
        pgCache.updateEncryptFileInCache(id, oldPdf, oldPdf.length);
        support.lsmFiles.put(id, newPdf);
        CompositLetakExtractor extractor = compositLetakExtractor();
        assertArrayEquals(newPdf, extractor.loadLetak(id));
        // After the download, the cache holds the new bytes under the new size.
        assertArrayEquals(newPdf, pgCache.readBlobFromCache(id, newPdf.length));

        String unknownId = TestSupport.uniqueLetakId();
        // Not on the download side, so the lookup gives the fixture's missing-leaflet PDF instead
        // of failing.
        assertArrayEquals(TestSupport.MISSING_PDF, extractor.loadLetak(unknownId));
        // That placeholder is not written to the cache.
        assertNull(pgCache.readBlobFromCache(unknownId, TestSupport.MISSING_PDF.length));
    }

    @Test
    void letakRequestNeedsId() {
        GetNetDoLetakServer server = new GetNetDoLetakServer(compositLetakExtractor(), Db3SourceEnum.SOURCE_OFFLINE);
        // A null id fails, and so does a request without a letakId column.
        assertThrows(IllegalStateException.class, () -> server.invoke(new GetRequest("letak.db3", "letak", new String[]{"letakId", "data"}, new Object[]{null, null})));
        assertThrows(IllegalStateException.class, () -> server.invoke(new GetRequest("letak.db3", "letak", new String[]{"data"}, new Object[]{null})));
    }

    @Test
    void savedIndexIsLoadedThenRefreshed() throws Exception {
        Files.writeString(suklXml, TestSupport.sukl(id, oldPdf.length));
        pgCache.updateEncryptFileInCache(id, oldPdf, oldPdf.length);
        support.lsmFiles.put("sukl.xml", TestSupport.sukl(id, newPdf.length).getBytes(StandardCharsets.UTF_8));
        LocalCompositeLetakCacheExtractor extractor = new LocalCompositeLetakCacheExtractor(suklXml.toString(), support.lsmDownloader(), pgCache, 1);
        loader = extractor::close;
        // The saved index and the cache agree on the old size, so the cached bytes are served
        // before any refresh.
        assertArrayEquals(oldPdf, extractor.loadFromCache(id));
        // the next tick downloads the index; its new size makes the cached leaflet stale
        TestSupport.await(() -> {
            try {
                // A failed lookup during a refresh counts as not yet refreshed, and the wait keeps
                // polling.
                return extractor.loadFromCache(id) == null;
            } catch (Exception e) {
                return false;
            }
        });
        assertNull(extractor.loadFromCache(id));
        // The refreshed index is also written back to the file, with the new size.
        assertTrue(Files.readString(suklXml).contains("size=\"" + newPdf.length + "\""));
    }
}
