/*
 * Parses an XML string into a namespace-aware DOM on every call and evaluates a string-valued
 * XPath against it. Prefixes in the XPath are resolved by a linear search of the supplied
 * mappings, and nothing is cached between calls.
 */
package com.cg.brevir.support;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlHelper {

    /**
     * Evaluates the XPath as a string over the parsed text; a path that selects nothing gives an
     * empty string. Prefixes in the XPath resolve through the given mappings.
     */
    public static String selectStringValueFromXml(String xml, String xpathText, NsMapping[] nsMappings) throws SAXException, IOException, ParserConfigurationException, XPathExpressionException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, elements carry no namespace URI and prefixed XPath steps
        // could not match them.
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new NamespaceContext() {
            @Override
            public String getNamespaceURI(String prefix) {
                // When a prefix is listed twice, the first mapping wins. A null mappings array
                // fails with NullPointerException at the first prefix lookup.
                for (NsMapping mapping : nsMappings) {
                    if (mapping.getPrefix().equals(prefix)) {
                        return mapping.getNamespaceURI();
                    }
                }
                // The empty URI is the value NamespaceContext specifies for an unbound prefix.
                return XMLConstants.NULL_NS_URI;
            }

            @Override
            public String getPrefix(String namespaceURI) {
                // Only prefix-to-URI lookup is provided. Any reverse lookup gets
                // UnsupportedOperationException.
                throw new UnsupportedOperationException();
            }

            @Override
            public Iterator<String> getPrefixes(String namespaceURI) {
                throw new UnsupportedOperationException();
            }
        });
        // The string result is the text of the first selected node. For example, "<a
        // xmlns='urn:x'><b>1</b><b>2</b></a>" with "/p:a/p:b" and p mapped to urn:x yields "1".
        return xpath.evaluate(xpathText, doc);
    }
}
