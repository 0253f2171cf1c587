/*
 * Writes a fixed SOAP envelope whose body holds PingResponse with PingResult set to true, directly
 * to the given stream in the given charset.
 */
package com.cg.brevir.server.netdoserver.ping;

import com.cg.brevir.server.Constants;
import com.cg.brevir.server.IWebRequestProcessor;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Answers Ping with PingResult true; the request body is not read.
 */
public class PingNetDoFunctionProcessor implements IWebRequestProcessor {

    @Override
    public void process(InputStream is, OutputStream os, String charset) throws XMLStreamException {
        // The writer wraps the caller's stream; the flush at the end pushes its buffered output
        // out, and os is left open for the caller.
        XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(os, charset);
        writer.writeStartElement("s", "Envelope", Constants.ENVELOPE_NS);
        // The namespace declaration must come right after its start element and before any
        // content, so the s prefix is declared on Envelope itself.
        writer.writeNamespace("s", Constants.ENVELOPE_NS);
        writer.writeStartElement("s", "Body", Constants.ENVELOPE_NS);
        writer.writeStartElement("", "PingResponse", Constants.CZ_CGM_COM_NS);
        // The service namespace becomes the default here, so PingResponse and the nested
        // PingResult carry no prefix.
        writer.writeDefaultNamespace(Constants.CZ_CGM_COM_NS);
        writer.writeStartElement("", "PingResult", Constants.CZ_CGM_COM_NS);
        writer.writeCharacters("true");
        // closes PingResult, PingResponse, Body and Envelope
        writer.writeEndDocument();
        writer.flush();
    }

    /**
     * Nothing to release, since the processor keeps no state between calls.
     */
    @Override
    public void close() {
    }
}
