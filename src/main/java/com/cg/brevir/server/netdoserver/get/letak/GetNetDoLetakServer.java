/*
 * Finds the leaflet id in the request's parallel column and value arrays and loads the PDF through
 * the composite extractor, which tries the cache, then the download, then the missing-leaflet PDF.
 * Writes the PDF into the same values array in place and returns that array with the letak
 * database file name for the configured source.
 */
package com.cg.brevir.server.netdoserver.get.letak;

import com.cg.brevir.server.Db3SourceEnum;
import com.cg.brevir.server.dbresolution.Db3DatabaseSourcePathResolver;
import com.cg.brevir.server.dbresolution.obj.Db3TypeEnum;
import com.cg.brevir.server.netdoserver.IGetNetDoServer;
import com.cg.brevir.server.netdoserver.get.obj.GetRequest;
import com.cg.brevir.server.netdoserver.get.obj.GetResponse;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.compress.compressors.CompressorException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.xml.sax.SAXException;

/**
 * Answers a get on the letak database: the value under letakId names the leaflet, and its PDF
 * goes into the slot of the data column. The other slots stay as sent.
 */
public class GetNetDoLetakServer implements IGetNetDoServer {
    static final String LETAK_ID_COLUMN = "letakId";
    static final String DATA_COLUMN = "data";

    CompositLetakExtractor loader;
    Db3SourceEnum source;

    public GetNetDoLetakServer(CompositLetakExtractor loader, Db3SourceEnum source) {
        this.loader = loader;
        this.source = source;
    }

    @Override
    public GetResponse invoke(GetRequest input) throws SQLException, IOException, InvalidCipherTextException, CompressorException, ParserConfigurationException, SAXException {
        List<String> columns = Arrays.asList(input.getColumns());
        Object[] values = input.getValues();
        // The lookup is exact and case-sensitive on "letakId". A missing column or a null value
        // fails here, before any cache or download work.
        int letakIdPos = columns.indexOf(LETAK_ID_COLUMN);
        if (letakIdPos < 0 || values[letakIdPos] == null) {
            throw new IllegalStateException(String.format("Sloupec %s je null", LETAK_ID_COLUMN));
        }
        // toString lets a numeric id sent as an int be used the same way as a string id.
        byte[] pdf = loader.loadLetak(values[letakIdPos].toString());
        values[columns.indexOf(DATA_COLUMN)] = pdf;
        // The database name comes from the source chosen at construction, not from the request.
        String database = Db3DatabaseSourcePathResolver.buildDatabaseFileName(source, Db3TypeEnum.LETAK);
        return new GetResponse(pdf != null, values, database);
    }
}
