/*
 * Checks that ConfigHelper.getConfigValueByParameter matches appSettings keys that contain an
 * apostrophe, a double quote or both.
 */
package com.cg.brevir.support;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ConfigHelperTest {
    @Test
    void keysWithQuotesAreFound() throws Exception {
        byte[] config = ("<configuration><appSettings>"
                + "<add key=\"a'b\" value=\"apostrophe\"/>"
                + "<add key='a\"b' value=\"quote\"/>"
                + "<add key=\"a&quot;b'c\" value=\"both\"/>"
                + "</appSettings></configuration>").getBytes(StandardCharsets.UTF_8);
        // A double-quoted attribute holding an apostrophe.
        assertEquals("apostrophe", ConfigHelper.getConfigValueByParameter(config, "a'b"));
        // A single-quoted attribute holding a double quote.
        assertEquals("quote", ConfigHelper.getConfigValueByParameter(config, "a\"b"));
        // The key is written with the &quot; entity in the file but looked up with a plain quote,
        // so matching uses the decoded attribute value.
        assertEquals("both", ConfigHelper.getConfigValueByParameter(config, "a\"b'c"));
    }
}
