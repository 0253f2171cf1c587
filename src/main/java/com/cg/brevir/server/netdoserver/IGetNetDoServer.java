package com.cg.brevir.server.netdoserver;

import com.cg.brevir.server.netdoserver.get.obj.GetRequest;
import com.cg.brevir.server.netdoserver.get.obj.GetResponse;

import java.io.IOException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.compress.compressors.CompressorException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.xml.sax.SAXException;

/**
 * Interface pro obsluhu get requestu
 */
public interface IGetNetDoServer {
    /**
     * Obslouzi get request
     * @param input get request
     * @return get response jak vysledek
     * @throws SQLException pri problemu s db
     * @throws IOException pri I/O erroru
     * @throws InvalidCipherTextException problem s desifrovanim Letaku
     * @throws CompressorException problem s komprimaci Letaku
     * @throws SAXException problem s parsovanim XML Letaku
     * @throws ParserConfigurationException problem s parsovanim XML Letaku
     */
    GetResponse invoke(GetRequest input) throws SQLException, IOException, InvalidCipherTextException, CompressorException, ParserConfigurationException, SAXException;
}
