/*
 * Builds a GET URL by appending either the index file name or the URL-encoded leaflet id to a base
 * URL, and returns the open response stream. The caller closes that stream.
 */
package com.cg.brevir.server.netdoserver.get.downloader;

import com.cg.brevir.server.Constants;
import com.cg.brevir.server.netdoserver.get.letak.ILsmBlobDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads the SUKL index and leaflets over HTTP GET. An HTTP error status throws IOException.
 */
public class LsmBlobDownloader implements ILsmBlobDownloader {
    public static final String LSM_URL = "http://127.0.0.1:12380/";
    private static final Logger log = LoggerFactory.getLogger(LsmBlobDownloader.class);

    private final String lsmUrl;

    public LsmBlobDownloader() {
        this(LSM_URL);
    }

    /**
     * The base must end with "/" because names are appended to it with no separator.
     */
    public LsmBlobDownloader(String lsmUrl) {
        this.lsmUrl = lsmUrl;
    }

    @Override
    public InputStream downloadSuklXml() throws IOException {
        return download(lsmUrl + Constants.SUKL_XML_NAME);
    }

    @Override
    public InputStream downloadPdfBlob(String letakId) throws IOException {
        // URLEncoder form-encodes the id, so a slash becomes %2F and a space becomes "+". An id
        // therefore stays a single path segment under the base.
        return download(lsmUrl + URLEncoder.encode(letakId, StandardCharsets.UTF_8));
    }

    private InputStream download(String url) throws IOException {
        log.info(String.format("download|%s", url));
        return URI.create(url).toURL().openStream();
    }
}
