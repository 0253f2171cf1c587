package com.cg.brevir.server.suklxml;

import com.cg.brevir.server.netdoserver.get.letak.obj.PdfEntryWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The SUKL leaflet index: any root element holding pdf entries with name, ver and size.
 */
public class SuklXmlDocument {
    Document document;

    /**
     * The whole stream is parsed here, so a malformed index throws SAXParseException.
     */
    public SuklXmlDocument(InputStream is) throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        document = factory.newDocumentBuilder().parse(is);
    }

    /**
     * Entries in document order; pdf elements are matched by local name in any namespace.
     */
    public List<PdfEntryWrapper> getPdfEntries() {
        NodeList pdfNodes = document.getElementsByTagNameNS("*", "pdf");
        List<PdfEntryWrapper> result = new ArrayList<>(pdfNodes.getLength());
        for (int i = 0; i < pdfNodes.getLength(); i++) {
            result.add(new PdfEntryWrapper((Element) pdfNodes.item(i)));
        }
        return result;
    }

    public void saveToFile(OutputStream os) throws TransformerException {
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(os));
    }
}
