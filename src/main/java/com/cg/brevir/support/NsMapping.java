package com.cg.brevir.support;

/**
 * A namespace prefix and its URI, as used in XPath expressions given to XmlHelper.
 */
public class NsMapping {
    private final String prefix;
    private final String namespaceURI;

    public NsMapping(String prefix, String namespaceURI) {
        this.prefix = prefix;
        this.namespaceURI = namespaceURI;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }
}
