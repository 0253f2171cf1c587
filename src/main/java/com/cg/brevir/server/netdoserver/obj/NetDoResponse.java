/*
 * Holds a result and sixteen positional values for one server reply, and writes them to XML inside
 * Envelope and Body elements. The second constructor answers a get call by echoing the request's
 * slots, except that result, v2 and v5 come from the GetResponse. writeToXml emits one element for
 * each slot through writeParamToXml and writeParamValueToXml. Those two add an xsi type attribute
 * chosen from the Java type and recurse into arrays. equals and hashCode compare arrays by their
 * contents.
 */
package com.cg.brevir.server.netdoserver.obj;

import com.cg.brevir.server.Constants;
import com.cg.brevir.server.netdoserver.get.obj.GetResponse;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Base64;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Odpoved serveru
 */
public class NetDoResponse {
    Object result, v1, v2, v3, v4, v5, v6, v7, v8, v9, v10, v11, v12, v13, v14, v15, v16;

    public NetDoResponse(Object result, Object v1, Object v2, Object v3, Object v4, Object v5, Object v6, Object v7, Object v8, Object v9, Object v10, Object v11, Object v12, Object v13, Object v14, Object v15, Object v16) {
        this.result = result;
        this.v1 = v1;
        this.v2 = v2;
        this.v3 = v3;
        this.v4 = v4;
        this.v5 = v5;
        this.v6 = v6;
        this.v7 = v7;
        this.v8 = v8;
        this.v9 = v9;
        this.v10 = v10;
        this.v11 = v11;
        this.v12 = v12;
        this.v13 = v13;
        this.v14 = v14;
        this.v15 = v15;
        this.v16 = v16;
    }

    /**
     * The request slots are echoed, except that result becomes the found flag, v2 becomes the
     * resolved database file name and v5 becomes the values array. That array may have been
     * updated by the server.
     */
    public NetDoResponse(NetDoFunction input, GetResponse getResponse) {
        result = getResponse.getRes();
        v1 = input.getV1();
        v2 = getResponse.getDatabase();
        v3 = input.getV3();
        v4 = input.getV4();
        v5 = getResponse.getValues();
        v6 = input.getV6();
        v7 = input.getV7();
        v8 = input.getV8();
        v9 = input.getV9();
        v10 = input.getV10();
        v11 = input.getV11();
        v12 = input.getV12();
        v13 = input.getV13();
        v14 = input.getV14();
        v15 = input.getV15();
        v16 = input.getV16();
    }

    /**
     * Integers and Booleans always get a type attribute, while Strings get one only when
     * includeType is set. A value of any type not listed here produces an element with no content
     * and no type. Example: Integer 5 becomes type b:int with text "5".
     */
    private static void writeParamValueToXml(XMLStreamWriter writer, Object paramValue, boolean includeType) throws XMLStreamException {
        if (paramValue == null) {
            writer.writeAttribute(Constants.W3_ORG_NS, "nil", "true");
        } else if (paramValue instanceof Boolean) {
            writer.writeNamespace("b", Constants.W3_ORG_SCHEMA);
            writer.writeAttribute(Constants.W3_ORG_NS, "type", "b:boolean");
            writer.writeCharacters(paramValue.toString());
        } else if (paramValue instanceof Integer) {
            writer.writeNamespace("b", Constants.W3_ORG_SCHEMA);
            writer.writeAttribute(Constants.W3_ORG_NS, "type", "b:int");
            writer.writeCharacters(paramValue.toString());
        } else if (paramValue instanceof String) {
            if (includeType) {
                writer.writeNamespace("b", Constants.W3_ORG_SCHEMA);
                writer.writeAttribute(Constants.W3_ORG_NS, "type", "b:string");
            }
            writer.writeCharacters(paramValue.toString());
        } else if (paramValue instanceof byte[]) {
            // MIME Base64, radky po 80 znacich oddelene \n
            String encodedString = Base64.getMimeEncoder(80, new byte[] {10}).encodeToString((byte[]) paramValue);
            writer.writeNamespace("b", Constants.W3_ORG_SCHEMA);
            writer.writeAttribute(Constants.W3_ORG_NS, "type", "b:base64Binary");
            writer.writeCharacters(encodedString);
        } else if (paramValue instanceof String[]) {
            writer.writeNamespace("a", Constants.ARRAYS_NS);
            writer.writeAttribute(Constants.W3_ORG_NS, "type", "a:ArrayOfstring");
            for (String item : (String[]) paramValue) {
                writeParamToXml(writer, "string", Constants.ARRAYS_NS, item);
            }
        } else if (paramValue instanceof Object[]) {
            writer.writeNamespace("a", Constants.ARRAYS_NS);
            writer.writeAttribute(Constants.W3_ORG_NS, "type", "a:ArrayOfanyType");
            for (Object item : (Object[]) paramValue) {
                writeParamToXml(writer, "anyType", Constants.ARRAYS_NS, item);
            }
        }
    }

    /**
     * The type is left out only for a String inside an element named "string", which is an item of
     * a String[] whose ArrayOfstring type already fixes the item type. A String in v3 or in an
     * anyType item still gets b:string.
     */
    private static boolean includeTypeAttribute(String paramName, Object paramValue) {
        boolean result = true;
        if ((paramValue instanceof String) && "string".equals(paramName)) {
            result = false;
        }
        return result;
    }

    /**
     * A null value becomes an empty element with i:nil="true". This applies to top-level slots and
     * array items alike, so every slot and item produces an element.
     */
    private static void writeParamToXml(XMLStreamWriter writer, String paramName, String ns, Object paramValue) throws XMLStreamException {
        if (paramValue != null) {
            writer.writeStartElement(ns, paramName);
            writeParamValueToXml(writer, paramValue, includeTypeAttribute(paramName, paramValue));
            writer.writeEndElement();
        } else {
            writer.writeEmptyElement(ns, paramName);
            writer.writeAttribute(Constants.W3_ORG_NS, "nil", "true");
        }
    }

    /**
     * Plain equals is tried first, then an element-wise comparison for arrays. For example, two
     * separate String arrays {"a"} are unequal by equals but equal through Arrays.equals. Nested
     * arrays inside an Object[] are still compared by equals.
     */
    static boolean equalsParam(Object vLeft, Object vRight) {
        boolean result = vLeft != null ? vLeft.equals(vRight) : vRight == null;
        if (!result && vLeft instanceof String[] && vRight instanceof String[]) {
            result = Arrays.equals((String[]) vLeft, (String[]) vRight);
        }
        if (!result && vLeft instanceof Object[] && vRight instanceof Object[]) {
            result = Arrays.equals((Object[]) vLeft, (Object[]) vRight);
        }
        if (!result && vLeft instanceof byte[] && vRight instanceof byte[]) {
            result = Arrays.equals((byte[]) vLeft, (byte[]) vRight);
        }
        return result;
    }

    /**
     * Arrays hash by their elements, so values that equalsParam finds equal hash alike.
     */
    static int hashParam(Object v) {
        // A String[] is hashed by this Object[] branch, element by element.
        if (v instanceof Object[]) return Arrays.hashCode((Object[]) v);
        if (v instanceof byte[]) return Arrays.hashCode((byte[]) v);
        return v != null ? v.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NetDoResponse)) return false;

        NetDoResponse that = (NetDoResponse) o;

        // The result slot uses plain equals, without the array handling that equalsParam gives v1
        // to v16.
        if (result != null ? !result.equals(that.result) : that.result != null) return false;
        if (!equalsParam(v1, that.v1)) return false;
        if (!equalsParam(v2, that.v2)) return false;
        if (!equalsParam(v3, that.v3)) return false;
        if (!equalsParam(v4, that.v4)) return false;
        if (!equalsParam(v5, that.v5)) return false;
        if (!equalsParam(v6, that.v6)) return false;
        if (!equalsParam(v7, that.v7)) return false;
        if (!equalsParam(v8, that.v8)) return false;
        if (!equalsParam(v9, that.v9)) return false;
        if (!equalsParam(v10, that.v10)) return false;
        if (!equalsParam(v11, that.v11)) return false;
        if (!equalsParam(v12, that.v12)) return false;
        if (!equalsParam(v13, that.v13)) return false;
        if (!equalsParam(v14, that.v14)) return false;
        if (!equalsParam(v15, that.v15)) return false;
        if (!equalsParam(v16, that.v16)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The slots are combined with the factor 31 in the same order that equals checks them.
        int hash = result != null ? result.hashCode() : 0;
        hash = 31 * hash + hashParam(v1);
        hash = 31 * hash + hashParam(v2);
        hash = 31 * hash + hashParam(v3);
        hash = 31 * hash + hashParam(v4);
        hash = 31 * hash + hashParam(v5);
        hash = 31 * hash + hashParam(v6);
        hash = 31 * hash + hashParam(v7);
        hash = 31 * hash + hashParam(v8);
        hash = 31 * hash + hashParam(v9);
        hash = 31 * hash + hashParam(v10);
        hash = 31 * hash + hashParam(v11);
        hash = 31 * hash + hashParam(v12);
        hash = 31 * hash + hashParam(v13);
        hash = 31 * hash + hashParam(v14);
        hash = 31 * hash + hashParam(v15);
        hash = 31 * hash + hashParam(v16);
        return hash;
    }

    public Object getV1() {
        return v1;
    }

    public Object getV2() {
        return v2;
    }

    public Object getV3() {
        return v3;
    }

    public Object getV4() {
        return v4;
    }

    public Object getV5() {
        return v5;
    }

    public Object getV6() {
        return v6;
    }

    public Object getV7() {
        return v7;
    }

    public Object getV8() {
        return v8;
    }

    public Object getV9() {
        return v9;
    }

    public Object getV10() {
        return v10;
    }

    public Object getV11() {
        return v11;
    }

    public Object getV12() {
        return v12;
    }

    public Object getV13() {
        return v13;
    }

    public Object getV14() {
        return v14;
    }

    public Object getV15() {
        return v15;
    }

    public Object getV16() {
        return v16;
    }

    public Object getResult() {
        return result;
    }

    /**
     * Vypise object do Xml
     *
     * @param os       vystupni stream
     * @param encoding provedeni UTF-8 UTF-16
     */
    public void writeToXml(OutputStream os, String encoding) throws XMLStreamException {
        // The caller owns the stream, and this method neither closes the writer nor closes os.
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        // With namespace repairing on, the writer declares the namespaces used by the namespaced
        // elements and attributes below if they are not already bound.
        factory.setProperty("javax.xml.stream.isRepairingNamespaces", Boolean.TRUE);
        XMLStreamWriter writer = factory.createXMLStreamWriter(os, encoding);
        writer.writeStartElement(Constants.ENVELOPE_NS, "Envelope");
        // Namespace
        writer.writeNamespace("s", Constants.ENVELOPE_NS);
        writer.writeNamespace("i", Constants.W3_ORG_NS);
        writer.writeNamespace("b", Constants.W3_ORG_SCHEMA);
        writer.writeNamespace("a", Constants.ARRAYS_NS);
        // Binds the default namespace to the response namespace, which NetDoResponse and all its
        // slot elements use.
        writer.writeNamespace("", Constants.CZ_CGM_COM_NS);
        // Body
        writer.writeStartElement(Constants.ENVELOPE_NS, "Body");
        // NetDoResponse
        writer.writeStartElement(Constants.CZ_CGM_COM_NS, "NetDoResponse");
        // Polozky
        writeParamToXml(writer, "NetDoResult", Constants.CZ_CGM_COM_NS, result);
        writeParamToXml(writer, "v1", Constants.CZ_CGM_COM_NS, v1);
        writeParamToXml(writer, "v2", Constants.CZ_CGM_COM_NS, v2);
        writeParamToXml(writer, "v3", Constants.CZ_CGM_COM_NS, v3);
        writeParamToXml(writer, "v4", Constants.CZ_CGM_COM_NS, v4);
        writeParamToXml(writer, "v5", Constants.CZ_CGM_COM_NS, v5);
        writeParamToXml(writer, "v6", Constants.CZ_CGM_COM_NS, v6);
        writeParamToXml(writer, "v7", Constants.CZ_CGM_COM_NS, v7);
        writeParamToXml(writer, "v8", Constants.CZ_CGM_COM_NS, v8);
        writeParamToXml(writer, "v9", Constants.CZ_CGM_COM_NS, v9);
        writeParamToXml(writer, "v10", Constants.CZ_CGM_COM_NS, v10);
        writeParamToXml(writer, "v11", Constants.CZ_CGM_COM_NS, v11);
        writeParamToXml(writer, "v12", Constants.CZ_CGM_COM_NS, v12);
        writeParamToXml(writer, "v13", Constants.CZ_CGM_COM_NS, v13);
        writeParamToXml(writer, "v14", Constants.CZ_CGM_COM_NS, v14);
        writeParamToXml(writer, "v15", Constants.CZ_CGM_COM_NS, v15);
        writeParamToXml(writer, "v16", Constants.CZ_CGM_COM_NS, v16);
        // These three calls close NetDoResponse, Body and Envelope, in that order.
        writer.writeEndElement();
        writer.writeEndElement();
        writer.writeEndElement();
        // flush writes out any buffered output, because the writer is never closed here.
        writer.flush();
    }
}
