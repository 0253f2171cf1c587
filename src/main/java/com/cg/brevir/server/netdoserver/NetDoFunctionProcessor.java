package com.cg.brevir.server.netdoserver;

import com.cg.brevir.server.Db3SourceEnum;
import com.cg.brevir.server.IWebRequestProcessor;
import com.cg.brevir.server.netdoserver.get.letak.CompositLetakExtractor;
import com.cg.brevir.server.netdoserver.get.letak.GetNetDoLetakServer;
import com.cg.brevir.server.netdoserver.get.metadata.GetNetDoMetadataServer;
import com.cg.brevir.server.netdoserver.obj.NetDoFunction;
import com.cg.brevir.server.netdoserver.obj.NetDoResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.ParseException;

import javax.sql.DataSource;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.compress.compressors.CompressorException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.xml.sax.SAXException;

/**
 *  Process vsech requestu na NetDo trida.
 *  Obsluhuje requesty se zadanym sourceEnum
 */
public class NetDoFunctionProcessor implements IWebRequestProcessor {

    /**
     * server pro metadata
     */
    GetNetDoMetadataServer metadataServer;

    /**
     * loader Letaku
     */
    CompositLetakExtractor loader;

    /**
     * The same source goes to the metadata server and to every letak server, so both serve one
     * source.
     */
    Db3SourceEnum source;

    /**
     * Konstruktor,
     *
     * @param source zdroj obsluhy
     */
    public NetDoFunctionProcessor(DataSource ds, CompositLetakExtractor loader, Db3SourceEnum source) {
        // The metadata server is created once and shared by all requests this processor handles.
        this.metadataServer = new GetNetDoMetadataServer(ds, source);
        this.loader = loader;
        this.source = source;
    }

    /**
     * Process requestu
     * @param is request
     * @param buffer anwer
     * @param encoding kodovani odpovedi
     * @throws XMLStreamException pri parsovani request
     * @throws InvalidCipherTextException problem s desifrovanim Letaku
     * @throws SQLException pri problemu s db
     * @throws CompressorException problem s komprimaci Letaku
     * @throws IOException pri I/O erroru
     * @throws ParseException pri parsovani parametru
     * @throws ParserConfigurationException problem s parsovanim XML
     * @throws SAXException
     */
    @Override
    public void process(InputStream is, OutputStream buffer, String encoding) throws XMLStreamException, InvalidCipherTextException, SQLException, CompressorException, IOException, ParseException, SAXException, ParserConfigurationException {
        NetDoFunction input = NetDoParser.parse(is);
        // A new letak server and invoker are built for every request; they share only the loader
        // and the source.
        NetDoInvoker invoker = new NetDoInvoker(metadataServer, new GetNetDoLetakServer(loader, source));
        NetDoResponse res = invoker.invoke(input);
        // Nothing is written to the buffer until invoke returns, so an exception leaves the buffer
        // untouched by this method.
        res.writeToXml(buffer, encoding);

    }

    /**
     * Nothing is released here; the data source and loader come from outside and this class does
     * not close them.
     */
    @Override
    public void close() {
    }
}
