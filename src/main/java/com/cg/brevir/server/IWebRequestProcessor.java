/*
 * Contract for handling one web request: process reads the request body from is and writes the
 * response to os in the given charset. BrevirServlet calls close in a finally block after process,
 * so close also runs when process fails.
 */
package com.cg.brevir.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.compress.compressors.CompressorException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.xml.sax.SAXException;

public interface IWebRequestProcessor
{
	void process(InputStream is, OutputStream os, String charset) throws XMLStreamException, InvalidCipherTextException, SQLException, CompressorException, IOException, ParseException, SAXException, ParserConfigurationException;
	void close();
}
