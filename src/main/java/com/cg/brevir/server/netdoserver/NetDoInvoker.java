package com.cg.brevir.server.netdoserver;

import com.cg.brevir.server.dbresolution.Db3DatabaseSourcePathResolver;
import com.cg.brevir.server.dbresolution.obj.Db3TypeEnum;
import com.cg.brevir.server.netdoserver.get.obj.GetRequest;
import com.cg.brevir.server.netdoserver.get.obj.GetResponse;
import com.cg.brevir.server.netdoserver.obj.NetDoFunction;
import com.cg.brevir.server.netdoserver.obj.NetDoResponse;

import java.io.IOException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.compress.compressors.CompressorException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.xml.sax.SAXException;

/**
 * Rozpozna get-letak a invokuje.
 */
public class NetDoInvoker {

    IGetNetDoServer metadataServer;
    IGetNetDoServer letakServer;

    public NetDoInvoker(IGetNetDoServer metadataServer, IGetNetDoServer letakServer) {
        this.metadataServer = metadataServer;
        this.letakServer = letakServer;
    }

    /**
     * Rozpozna get letak a invokuje.
     * @param input get letak request
     * @return respone get letak
     * @throws SQLException pri problemu s db
     * @throws IOException pri I/O erroru
     * @throws InvalidCipherTextException problem s desifrovanim Letaku
     * @throws CompressorException problem s komprimaci Letaku
     * @throws SAXException problem s parsovanim XML Letaku
     * @throws ParserConfigurationException problem s parsovanim XML Letaku
     */
    public NetDoResponse invoke(NetDoFunction input) throws SQLException, IOException, InvalidCipherTextException, CompressorException, ParserConfigurationException, SAXException {
        // Only "ISqlServer.Get" is handled. Calling equals on the literal means a null V1 does not
        // throw NullPointerException, and any other value ends in IllegalStateException.
        if("ISqlServer.Get".equals(input.getV1())) {
            // The database type comes from V2 read as a file name, so V2 must not be null; a v2
            // parsed from xsi:nil fails here.
            Db3TypeEnum db3TypeEnum = Db3DatabaseSourcePathResolver.db3TypeFromFileName(input.getV2().toString());
            GetRequest getRequest = new GetRequest(input);
            GetResponse getResponse;
            switch (db3TypeEnum) {
                case LETAK: {
                    getResponse = letakServer.invoke(getRequest);
                    break;
                }
                // Every type other than LETAK, which is currently only BREVIR, goes to the
                // metadata server.
                default: {
                    getResponse = metadataServer.invoke(getRequest);
                    break;
                }
            }
            NetDoResponse res = new NetDoResponse(input, getResponse);
            return res;
        } else {
            // This exception is unchecked, so it reaches callers of process outside their declared
            // exception list.
            throw new IllegalStateException("podpora pouze ISqlServer.Get");
        }

    }
}
