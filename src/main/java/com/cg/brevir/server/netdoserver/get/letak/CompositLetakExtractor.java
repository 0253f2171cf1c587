package com.cg.brevir.server.netdoserver.get.letak;

import com.cg.brevir.IWarPathResolver;
import com.cg.brevir.server.Constants;
import com.cg.brevir.server.dbresolution.Db3DatabaseSourcePathResolver;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.compress.compressors.CompressorException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Serves a leaflet from the local cache, else downloads it and caches it, else serves the
 * missing-leaflet PDF when the download fails. The SUKL index refresh starts in the constructor.
 */
public class CompositLetakExtractor {
    public static final int REFRESH_PERIOD_SECONDS = 3600;
    private static final Logger log = LoggerFactory.getLogger(CompositLetakExtractor.class);

    public static interface ILetakDownloader {
        InputStream downloadPdfBlob(String letakId) throws IOException;
    }

    ILetakDownloader downloader;
    ILetakDownloader missingLetakDownloader;
    LocalCompositeLetakCacheExtractor cacheExtractor;

    /**
     * The index is kept as sukl.xml beside the brevir databases.
     */
    public CompositLetakExtractor(ILsmBlobDownloader downloader, LocalCompositeLetakCacheExtractor.ILocalDbLetakCacheExtractor brevirBlobLocalCache, IWarPathResolver warPathResolver, ILetakDownloader missingLetakDownloader) {
        this.downloader = downloader;
        this.missingLetakDownloader = missingLetakDownloader;
        String suklXmlPath = Db3DatabaseSourcePathResolver.getFileName(warPathResolver, Constants.SUKL_XML_NAME);
        this.cacheExtractor = new LocalCompositeLetakCacheExtractor(suklXmlPath, downloader, brevirBlobLocalCache, REFRESH_PERIOD_SECONDS);
    }

    /**
     * The bytes pass through as stored or downloaded. A downloaded leaflet is cached with its own
     * length as its size.
     */
    public byte[] loadLetak(String letakId) throws IOException, InvalidCipherTextException, CompressorException, SQLException, ParserConfigurationException, SAXException {
        log.info(String.format("+loadLetak|%s", letakId));
        byte[] result = cacheExtractor.loadFromCache(letakId);
        if (result == null) {
            try {
                result = readAll(downloader.downloadPdfBlob(letakId));
                cacheExtractor.updateEncryptFileInCache(letakId, result, result.length);
            } catch (IOException e) {
                log.error(String.format("download failed|%s|%s", letakId, e));
                result = readAll(missingLetakDownloader.downloadPdfBlob(letakId));
            }
        }
        log.info(String.format("-loadLetak|%s|%d", letakId, result.length));
        return result;
    }

    public void close() {
        cacheExtractor.close();
    }

    private static byte[] readAll(InputStream is) throws IOException {
        try {
            return is.readAllBytes();
        } finally {
            is.close();
        }
    }
}
