/*
 * Locates a server configuration file relative to a deployed war path and reads appSettings values
 * from XML configuration content. The path is built from the war path text alone. Reading decodes
 * the given bytes as UTF-8 and builds an XPath from the key, then hands evaluation to XmlHelper
 * with no namespace mappings.
 */
package com.cg.brevir.support;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public class ConfigHelper {




    /**
     * The war path needs at least four ancestors, or a getParent call returns null and the chain
     * throws; for example /a/b/c/d/app.war resolves to /a/bin/brevir-1/cgm.brevir-1.exe.config.
     */
    public static  Path getServerCoreConfigPath(String warPathText) {
        Path warPath = Paths.get(warPathText);
        // the server core config lives four directory levels above the war path
        return warPath
                .getParent()
                .getParent()
                .getParent()
                .getParent()
                .resolve("bin")
                .resolve("brevir-1")
                .resolve("cgm.brevir-1.exe.config");
    }




    public static String getConfigValueByParameter(byte[] configContent, String configKey) throws SAXException, IOException, ParserConfigurationException, XPathExpressionException {
        String result = null;
        // Null content returns null without any XML parsing.
        if (configContent != null) {
            final String postBodyText = new String(configContent, StandardCharsets.UTF_8);
            NsMapping[] nss = new NsMapping[]{};
            // String.valueOf turns a null key into the text "null", so the query looks for a key
            // literally named null instead of failing.
            final String XPATH = "/configuration/appSettings/add[@key=" + toXPathLiteral(String.valueOf(configKey)) + "]/@value";
            result = XmlHelper.selectStringValueFromXml(postBodyText, XPATH, nss);
        }
        return result;
    }

    // XPath 1.0 has no escape sequences, so quotes are handled by choosing the delimiter or using concat()
    private static String toXPathLiteral(String value) {
        if (!value.contains("\"")) {
            return "\"" + value + "\"";
        }
        if (!value.contains("'")) {
            return "'" + value + "'";
        }
        // For a"b'c this yields concat("a", '"', "b'c"), splitting on double quotes and quoting
        // each one with single quotes.
        return "concat(\"" + value.replace("\"", "\", '\"', \"") + "\")";
    }




}
