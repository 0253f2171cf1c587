/*
 * Tells whether the server config forces a database source, and caches the parsed answer against a
 * metadata snapshot of the config file so that repeated calls skip parsing. The config path comes
 * from the war path through ConfigHelper. A fresh FileMetadataKey is compared with the stored one,
 * and parsing is handed to ConfigDb3SourceSelector only when they differ. The two cache fields
 * form a pair that is written together inside the synchronized method, so callers never see a key
 * from one read matched with a value from another.
 */
package com.cg.brevir.server.config;

import com.cg.brevir.IWarPathResolver;
import com.cg.brevir.server.Db3SourceEnum;
import com.cg.brevir.support.ConfigHelper;
import com.cg.brevir.support.FileMetadataKey;

import java.io.IOException;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import lombok.val;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class CachedConfigDb3SourceSelector {
    private final Logger log = LoggerFactory.getLogger(CachedConfigDb3SourceSelector.class);
    IWarPathResolver warPathResolver;
    FileMetadataKey cachedConfigValueMetadata;
    /**
     * Stays null until the first successful parse; it is read only after a metadata match, and a
     * match can only happen once a parse has stored both fields.
     */
    private Optional<Db3SourceEnum> cachedConfigValue;

    public CachedConfigDb3SourceSelector(IWarPathResolver warPathResolver) {
        this.warPathResolver = warPathResolver;
    }

    /**
     * Synchronized because the check-then-update of the two cache fields must not interleave
     * between threads. On the first call the stored key is null, and equals(null) is false, so the
     * file is parsed.
     */
    public synchronized Optional<Db3SourceEnum> determineDb3SourceFromConfig() throws IOException, XPathExpressionException, SAXException, ParserConfigurationException {
        log.debug(String.format("-determineDb3SourceFromConfig"));
        val configPath = ConfigHelper.getServerCoreConfigPath(warPathResolver.ResolveWarPath());
        val f = configPath.toFile();
        Optional<Db3SourceEnum> result;
        if (f.exists()) {
            // the config is re-read only when the file metadata changes
            val configValueMetadata = new FileMetadataKey(f);
            if (configValueMetadata.equals(cachedConfigValueMetadata)) {
                log.debug(String.format("using cached value|%s", configPath));
                result = cachedConfigValue;
            } else {
                log.debug(String.format("reading from config|%s", configPath));
                result = ConfigDb3SourceSelector.determineDb3SourceFromConfig(configPath);
                // The cache is updated only after the parse returns. If parsing throws, the
                // previous pair stays and the next call tries again.
                cachedConfigValueMetadata = configValueMetadata;
                cachedConfigValue = result;
            }
        } else {
            log.debug(String.format("config not found|%s", configPath));
            // A missing file gives empty but leaves the cache untouched, so if a file with
            // identical metadata reappears, the old value is reused without parsing.
            result = Optional.empty();
        }
        log.debug(String.format("-determineDb3SourceFromConfig|%s", result));
        return result;
    }
}
