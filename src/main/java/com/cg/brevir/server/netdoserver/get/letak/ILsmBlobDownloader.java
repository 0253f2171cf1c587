package com.cg.brevir.server.netdoserver.get.letak;

/**
 * Downloads both the SUKL index and the leaflet PDFs from one place.
 */
public interface ILsmBlobDownloader extends CompositLetakExtractor.ILetakDownloader, LocalCompositeLetakCacheExtractor.ISuklXmlDownloader {
}
