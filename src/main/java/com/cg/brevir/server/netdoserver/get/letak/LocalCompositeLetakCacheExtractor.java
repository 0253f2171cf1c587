/*
 * Serves cached leaflet blobs by id, using the size recorded in a SuklXmlDocumentDb as part of
 * each lookup. The constructor starts an RxJava interval timer. On the first tick it loads the XML
 * from the file at suklXmlPath, and downloads it instead if that fails; every later tick downloads
 * it, saves it to that file and feeds it to the db. loadFromCache asks the db for the size, then
 * asks the blob store for the data, and retries a file load once if the db was never filled. The
 * timer thread and callers share suklXmlDocumentDb, and close stops the timer.
 */
package com.cg.brevir.server.netdoserver.get.letak;

import com.cg.brevir.server.suklxml.SuklXmlDocument;
import com.cg.brevir.server.suklxml.SuklXmlDocumentDb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.compress.compressors.CompressorException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class LocalCompositeLetakCacheExtractor {
    private static final Logger log = LoggerFactory.getLogger(LocalCompositeLetakCacheExtractor.class);
    ILocalDbLetakCacheExtractor brevirBlobLocalCache;
    /**
     * Set by initialize during construction and released by close.
     */
    Subscription subscription;
    SuklXmlDocumentDb suklXmlDocumentDb;
    String suklXmlPath;
    ISuklXmlDownloader downloader;

    /**
     * refresh parses and then closes the returned stream, even when parsing fails.
     */
    public static interface ISuklXmlDownloader {
        InputStream downloadSuklXml() throws IOException;
    }

    /**
     * readBlobFromCache receives the size taken from the XML db, so the store can match on id and
     * size together.
     */
    public static interface ILocalDbLetakCacheExtractor{
        void updateEncryptFileInCache(String letakId, byte[] pdfBlob, int letakSize) throws SQLException;
        byte[] readBlobFromCache(String letakId, int letakSize) throws IOException, InvalidCipherTextException, CompressorException, SQLException, ParserConfigurationException, SAXException;
    }

    public LocalCompositeLetakCacheExtractor(String suklXmlPath, ISuklXmlDownloader downloader, ILocalDbLetakCacheExtractor brevirBlobLocalCache, int refreshPeriodSeconds){
        log.info(String.format("+LocalCompositeLetakCacheExtractor|%s|%s|%s|%d", suklXmlPath, downloader, brevirBlobLocalCache, refreshPeriodSeconds));
        this.brevirBlobLocalCache=brevirBlobLocalCache;
        this.suklXmlDocumentDb=new SuklXmlDocumentDb();
        this.suklXmlPath=suklXmlPath;
        this.downloader=downloader;
        // Runs last because the timer's first tick fires with no delay and immediately uses
        // downloader, suklXmlPath and suklXmlDocumentDb.
        this.initialize(refreshPeriodSeconds);
        log.info(String.format("-LocalCompositeLetakCacheExtractor|%s|%s|%s|%d", suklXmlPath, downloader, brevirBlobLocalCache, refreshPeriodSeconds));
    }

    public byte[] loadFromCache(String letakId) throws IOException, InvalidCipherTextException, CompressorException, SQLException, ParserConfigurationException, SAXException {
        log.info(String.format("+loadFromCache|%s", letakId));
        // Null when the id is absent from the loaded XML or no XML has been loaded yet.
        Integer expectedLetakSize = suklXmlDocumentDb.getLetakSize(letakId);
        log.info(String.format("letak size|%d",expectedLetakSize));
        byte[] result = null;
        //if letak size is present return data
        if (expectedLetakSize!=null){
            //read from cache
            result = this.brevirBlobLocalCache.readBlobFromCache(letakId, expectedLetakSize );
        }else{
            // A reload happens only when the db was never filled; an id missing from an
            // initialized db just returns null. The reload reads the saved file only and never
            // downloads, so before the first save the result stays null.
            if (!suklXmlDocumentDb.isInitialized()){
                log.info("not initialized reinitialize attempt");
                //if load from saved file is success read file again ...
                boolean resLoad=this.load();
                if (resLoad){
                    expectedLetakSize = suklXmlDocumentDb.getLetakSize(letakId);
                    log.info(String.format("reload letak size|%d",expectedLetakSize));
                    if (expectedLetakSize!=null){
                        //read from cache
                        result = this.brevirBlobLocalCache.readBlobFromCache(letakId, expectedLetakSize );
                    }
                }
            }
        }
        // A null result is logged as "null", because %d accepts a null argument.
        log.info(String.format("-loadFromCache|%s|%d", letakId, (result!=null?result.length:null)));
        return result;
    }

    public void updateEncryptFileInCache(String letakId, byte[] pdfBlob, int letakSize) throws SQLException {
        // pdfBlob must not be null, since its length is logged before delegating.
        log.info(String.format("+updateEncryptFileInCache|%d|%s|%d|%d",Thread.currentThread().getId(), letakId, pdfBlob.length, letakSize));
        this.brevirBlobLocalCache.updateEncryptFileInCache(letakId, pdfBlob, letakSize);
        log.info(String.format("-updateEncryptFileInCache|%d|%s|%d|%d",Thread.currentThread().getId(), letakId, pdfBlob.length, letakSize));
    }

    public void close() {
        log.info(String.format("+close|%d",Thread.currentThread().getId()));
        subscription.unsubscribe();
        log.info(String.format("-close|%d",Thread.currentThread().getId()));
    }

    private void initialize(int refreshPeriodSeconds){
        try {
            // Emits ticks 0, 1, 2, … with the first at once; for example, a period of 3600
            // refreshes hourly after the startup tick.
            subscription = Observable.interval(0, refreshPeriodSeconds, TimeUnit.SECONDS).subscribe(new Subscriber<Long>() {
                @Override
                public void onCompleted() {
                    log.info("onCompleted");
                }

                @Override
                public void onError(Throwable e) {
                    log.error("onError -> " + e.getMessage());
                }

                @Override
                public void onNext(Long l) {
                    log.info("onNext "+l.toString());
                    // Catching Throwable here means a failed tick is only logged and later ticks
                    // still run.
                    try {
                        iteration(l);
                    } catch (Throwable ex) {
                        log.error(ex.toString());
                    }
                }
            });
        }finally{
            log.info(String.format("-initialize|%d",Thread.currentThread().getId()));
        }
    }

    private void iteration(Long tick) throws IOException, ParserConfigurationException, SAXException, TransformerException {
        log.info(String.format("+iteration|%d", tick));
        // On startup with no saved file, load returns false, so refresh downloads the XML and
        // creates the file. A parse error or any exception during load also falls through to the
        // download.
        if (tick==0){
            //load
            boolean resLoad=false;
            try {
                resLoad=this.load();
            }catch(Exception ex){
                log.info(String.format("error during load :%s", ex.toString()));
            }
            if (!resLoad){
                this.refresh();
            }
        }else{
            //refresh
            this.refresh();
        }
        log.info(String.format("-iteration|%d", tick));
    }

    private void refresh() throws IOException, ParserConfigurationException, SAXException, TransformerException {
        log.info(String.format("+refresh"));
        InputStream downloadInputStream = downloader.downloadSuklXml();
        try {
            // The download is parsed before the output file is opened, so a download that cannot
            // be parsed leaves the previous saved file untouched.
            SuklXmlDocument newSuklXmlDocument=new SuklXmlDocument( downloadInputStream );
            //save to file
            FileOutputStream suklXmlStream = new FileOutputStream(suklXmlPath);
            try {
                newSuklXmlDocument.saveToFile(suklXmlStream);
            }finally{
                suklXmlStream.close();
            }

            // Reached only after the file write succeeds; if saving throws, the db keeps its
            // previous content.
            suklXmlDocumentDb.updateIfChanged(newSuklXmlDocument);
            log.info("received stream");
        } finally {
            downloadInputStream.close();
        }
        log.info(String.format("-refresh"));
    }

    private boolean load() throws IOException, SAXException, ParserConfigurationException {
        log.info(String.format("+load"));
        boolean result;
        try {
            File suklXmlFile = new File(suklXmlPath);
            // True whenever the file exists, unless parsing it raises SAXParseException.
            result=suklXmlFile.exists();
            if (suklXmlFile.exists()) {
                FileInputStream suklXmlStream = new FileInputStream(suklXmlFile);
                try {
                    suklXmlDocumentDb.updateIfChanged(new SuklXmlDocument(suklXmlStream));
                } finally {
                    suklXmlStream.close();
                }
            }
        }catch(SAXParseException spex){
            log.error(String.format("-load.EX|%s", spex.toString()));
            result=false;
        }
        log.info(String.format("-load|%s", result));
        return result;
    }
}
