/*
 * Feeds SOAP NetDo envelopes built by TestSupport.netDo to NetDoParser.parse as UTF-8 bytes. The
 * tests check how positional parameters map to the getters: v4 holds the column names, v5 the
 * typed values, and a nil parameter becomes null. Each malformed variant is made by one string
 * replacement in the valid request.
 */
package com.cg.brevir.server.netdoserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cg.brevir.TestSupport;
import com.cg.brevir.server.netdoserver.obj.NetDoFunction;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

import org.junit.jupiter.api.Test;

class NetDoParserTest {
    /**
     * The value 7 is sent as a typed integer and null as a nil element, so both paths of value
     * parsing are covered.
     */
    static final String REQUEST = TestSupport.netDo("ISqlServer.Get", "brevir.db3", "drug", new String[]{"id", "name"}, new Object[]{7, null});

    static NetDoFunction parse(String xml) throws Exception {
        return NetDoParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void parsesTypedAndNilParameters() throws Exception {
        NetDoFunction function = parse(REQUEST);
        assertEquals("ISqlServer.Get", function.getV1());
        // v4 comes back as a String array and v5 as an Object array, hence the casts.
        assertArrayEquals(new String[]{"id", "name"}, (String[]) function.getV4());
        // The integer is parsed back as Integer 7, not as a string.
        assertArrayEquals(new Object[]{7, null}, (Object[]) function.getV5());
        // v16 is sent as nil and must parse to null, not to an empty string.
        assertNull(function.getV16());
    }

    @Test
    void rejectsMalformedRequests() {
        // a missing parameter, an unknown parameter type, a second NetDo, a root outside the SOAP namespace
        assertThrows(ParseException.class, () -> parse(REQUEST.replace("<v16 i:nil=\"true\"/>", "")));
        assertThrows(ParseException.class, () -> parse(REQUEST.replace("<v3 i:type=\"b:string\">", "<v3 i:type=\"b:long\">")));
        assertThrows(ParseException.class, () -> parse(REQUEST.replace("</s:Body>", "<NetDo xmlns=\"http://cz.cgm.com/\"/></s:Body>")));
        assertThrows(ParseException.class, () -> parse(REQUEST.replace("http://schemas.xmlsoap.org/soap/envelope/", "urn:other")));
    }
}
