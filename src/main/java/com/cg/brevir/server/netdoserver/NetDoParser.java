/*
 * Parses a SOAP request from a stream into a NetDoFunction using DOM. It checks for Envelope,
 * Body, NetDo and routine, then reads the sixteen parameters v1 to v16. Each parameter's value is
 * chosen by the local part of its type attribute. Any element that is missing, repeated, or has an
 * unexpected name, namespace or type makes parsing stop with a ParseException at offset 0.
 */
package com.cg.brevir.server.netdoserver;

import com.cg.brevir.server.Constants;
import com.cg.brevir.server.netdoserver.obj.NetDoFunction;
import com.cg.brevir.server.netdoserver.obj.NetDoFunctionBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * SOAP parser.
 */
public class NetDoParser {
    /**
     * Priparsuje SOAP request a vrati {@code NetDoFunction}
     * @param input SOAP request
     * @return {@code NetDoFunction}
     * @throws ParserConfigurationException
     * @throws IOException
     * @throws SAXException
     * @throws ParseException
     */
    public static NetDoFunction parse(InputStream input) throws ParserConfigurationException, IOException, SAXException, ParseException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required because getLocalName, getNamespaceURI and
        // getElementsByTagNameNS are used below to match elements by namespace.
        factory.setNamespaceAware(true);
        // SOAP nepouziva DTD, zakaz brani XXE
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(false);
        DocumentBuilder docBuilder = factory.newDocumentBuilder();
        // Malformed XML, including any DOCTYPE, fails here with a SAXException before any element
        // checks run.
        Document doc = docBuilder.parse(input);

        Element envelopeNode = doc.getDocumentElement();
        // The root element must be Envelope in the envelope namespace, whatever prefix the sender
        // used.
        assertElement(envelopeNode,  "Envelope", Constants.ENVELOPE_NS);

        Element bodyNode = getChildElement(envelopeNode, "Body", Constants.ENVELOPE_NS);
        assertElement(bodyNode,  "Body", Constants.ENVELOPE_NS);

        // The lookup searches all descendants of Envelope, so the single NetDo element is found
        // inside Body.
        Element netDoNode = getChildElement(envelopeNode, "NetDo", Constants.CZ_CGM_COM_NS);
        assertElement(netDoNode,  "NetDo", Constants.CZ_CGM_COM_NS);

        NetDoFunctionBuilder builder = new NetDoFunctionBuilder();

        Element routineNode = getChildElement(netDoNode, "routine", Constants.CZ_CGM_COM_NS);
        assertElement(routineNode,  "routine", Constants.CZ_CGM_COM_NS);
        // The routine text is stored as is, without the trimming applied to string parameters.
        builder.setRoutine(routineNode.getTextContent());

        // All sixteen parameters must be present. If any one of them is absent or appears twice,
        // the whole parse fails. Each value ends up as null, a String, a String[] or an Object[].
        builder.setV1(getParamFromChildNode(netDoNode, "v1"));
        builder.setV2(getParamFromChildNode(netDoNode, "v2"));
        builder.setV3(getParamFromChildNode(netDoNode, "v3"));
        builder.setV4(getParamFromChildNode(netDoNode, "v4"));
        builder.setV5(getParamFromChildNode(netDoNode, "v5"));
        builder.setV6(getParamFromChildNode(netDoNode, "v6"));
        builder.setV7(getParamFromChildNode(netDoNode, "v7"));
        builder.setV8(getParamFromChildNode(netDoNode, "v8"));
        builder.setV9(getParamFromChildNode(netDoNode, "v9"));
        builder.setV10(getParamFromChildNode(netDoNode, "v10"));
        builder.setV11(getParamFromChildNode(netDoNode, "v11"));
        builder.setV12(getParamFromChildNode(netDoNode, "v12"));
        builder.setV13(getParamFromChildNode(netDoNode, "v13"));
        builder.setV14(getParamFromChildNode(netDoNode, "v14"));
        builder.setV15(getParamFromChildNode(netDoNode, "v15"));
        builder.setV16(getParamFromChildNode(netDoNode, "v16"));

        NetDoFunction result = builder.build();
        return result;
    }

    /**
     * Finds the single named child in the NetDo namespace and converts it according to its type
     * attribute.
     */
    private static Object getParamFromChildNode(Element netDoNode, String childNodeName) throws ParseException {
        Element paramNode = getChildElement(netDoNode, childNodeName, Constants.CZ_CGM_COM_NS);
        assertElement(paramNode,  childNodeName, Constants.CZ_CGM_COM_NS);
        return getParam(paramNode);
    }

    /**
     * Ziska hodnotu node jako {@code String}
     * @param node parsovany node
     * @return hodnota
     */
    private static String getParamString(Element node) {
        // Surrounding whitespace is trimmed, so a value of " ab " becomes "ab".
        String text = node.getTextContent();
        String result;
        if(text != null) {
            result = text.trim();
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Ziska hodnotu node jako {@code Integer}
     * @param node parsovany node
     * @return hodnota
     */
    private static Integer getParamInteger(Element node) {
        // Surrounding whitespace is trimmed, and the text must fit in an int. A value such as
        // "3000000000" throws NumberFormatException, which is unchecked and not a ParseException.
        String value = node.getTextContent();
        Integer result = Integer.parseInt(value.trim());
        return result;
    }

    /**
     * Ziska jmeno datovaho typu
     * @param node parsovany node
     * @return jmeno datovaho typu
     */
    static String getType(Element node) {
        String typeWithPrefix = node.getAttributeNS(Constants.W3_ORG_NS, "type");
        // The greedy pattern removes everything up to the last colon. For example, "xs:string"
        // becomes "string" and "a:b:int" becomes "int".
        String type = typeWithPrefix.replaceAll(".*:", "");
        return type;
    }

    /**
     * The nil check comes first, so a nil element becomes null whatever type it declares.
     * Otherwise only string, ArrayOfstring and ArrayOfanyType are accepted at the top level.
     */
    private static Object getParam(Element node) throws ParseException {
        Object result;
        boolean isNull = isNull(node);
        if(isNull) {
            result = null;
        } else  {
            String type = getType(node);
            if ("string".equals(type)) {
                result = getParamString(node);
            } else if ("ArrayOfstring".equals(type)) {
                result = getParamArrayOfstring(node);
            } else if ("ArrayOfanyType".equals(type)) {
                result = getParamArrayOfanyType(node);
            } else {
                throw new ParseException(String.format("Unexpected type of argument %s.", type), 0);
            }
        }
        return result;
    }

    private static Object getParamArrayOfanyType(Element node) throws ParseException {
        // The search covers all descendants in document order. The array therefore has one slot
        // per matching anyType element found at any depth.
        NodeList anyTypeNodes = node.getElementsByTagNameNS(Constants.ARRAYS_NS, "anyType");
        Object[] result = new Object[anyTypeNodes.getLength()];
        for(int i = 0; i < anyTypeNodes.getLength(); i++) {
            Element anyTypeNode = (Element) anyTypeNodes.item(i);
            // Each entry must be nil, an int or a string. Any other entry type fails the whole
            // array.
            result[i] = getParamValue(anyTypeNode);
        }
        return result;
    }

    /**
     * Converts one array entry. Unlike the top-level parameters, an entry also accepts int, which
     * becomes an Integer.
     */
    private static Object getParamValue(Element node) throws ParseException {
        Object result;
        boolean isNull = isNull(node);
        if(isNull) {
            result = null;
        } else  {
            String type = getType(node);
            if ("int".equals(type)) {
                result = getParamInteger(node);
            } else if ("string".equals(type)) {
                result = getParamString(node);
            } else {
                throw new ParseException(String.format("Unexpected type of argument %s.", type), 0);
            }
        }
        return result;
    }

    private static Object getParamArrayOfstring(Element node) {
        // A nil entry becomes null, as in the any-type array.
        NodeList stringNodes = node.getElementsByTagNameNS(Constants.ARRAYS_NS, "string");
        String[] result = new String[stringNodes.getLength()];
        for(int i = 0; i < stringNodes.getLength(); i++) {
            Element stringNode = (Element) stringNodes.item(i);
            result[i] = isNull(stringNode) ? null : getParamString(stringNode);
        }
        return result;
    }

    private static Element getChildElement(Element parentNode, String expectedTagName, String expectedNs) throws ParseException {
        // The search covers all descendants, not only direct children.
        NodeList childNodes = parentNode.getElementsByTagNameNS(expectedNs, expectedTagName);
        int childNodesLength = childNodes.getLength();
        // A count of zero or of two or more both produce the same "not found" message.
        if(childNodesLength != 1) {
            throw new ParseException(String.format("Child element %s of namespace %s not found.", expectedTagName, expectedNs), 0);
        }
        Element result = (Element) childNodes.item(0);
        return result;
    }

    private static void assertElement(Element element, String expectedTagName, String expectedNs) throws ParseException {
        // The local name ignores the prefix, so "soap:Body" and "s:Body" both pass as long as the
        // namespace matches.
        String tagName = element.getLocalName();
        if(!expectedTagName.equals(tagName)) {
            throw new ParseException(String.format("Unexpected %s. Expected tag name %s", tagName, expectedTagName), 0);
        }
        String namespaceURI = element.getNamespaceURI();
        if(!expectedNs.equals(namespaceURI)) {
            throw new ParseException(String.format("Unexpected %s namespace for tag %s. Expected namespace %s.", namespaceURI, tagName, expectedNs), 0);
        }
    }

    /**
     * Vrati true je li node nil
     * @param node parsovany {@code Node}
     * @return true pokud je node nil
     */
    static boolean isNull(Element node) {
        String nil = node.getAttributeNS(Constants.W3_ORG_NS, "nil");
        // Only the exact text "true" counts as nil. An absent attribute or any other value is
        // treated as not nil.
        boolean result = "true".equals(nil);
        return result;
    }
}
