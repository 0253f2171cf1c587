/*
 * Reads the whole config file and maps its "force-offline" parameter to an optional database
 * source: offline when the flag is set, empty otherwise. Read and XML parsing errors propagate to
 * the caller unchanged.
 */
package com.cg.brevir.server.config;

import com.cg.brevir.server.Db3SourceEnum;
import com.cg.brevir.support.ConfigHelper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import lombok.val;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class ConfigDb3SourceSelector {
    static final String FORCE_OFFLINE_CONFIG_KEY = "force-offline";
    private static final Logger log = LoggerFactory.getLogger(ConfigDb3SourceSelector.class);

    public static Optional<Db3SourceEnum> determineDb3SourceFromConfig(Path configPath) throws IOException, XPathExpressionException, SAXException, ParserConfigurationException {
        log.debug(String.format("-determineDb3SourceFromConfig"));
        val configContent = Files.readAllBytes(configPath);
        val configValue = ConfigHelper.getConfigValueByParameter(configContent, FORCE_OFFLINE_CONFIG_KEY);
        Optional<Db3SourceEnum> result;
        // Null, empty and "0" all mean no override. Any other text, for example "1" or "yes",
        // forces SOURCE_OFFLINE. No value ever selects the online source.
        if (configValue == null || "".equals(configValue) || "0".equals(configValue)) {
            result = Optional.empty();
        } else {
            result = Optional.of(Db3SourceEnum.SOURCE_OFFLINE);
        }
        log.debug(String.format("-determineDb3SourceFromConfig|%s", result));
        return result;
    }

}
