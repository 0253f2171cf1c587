package com.cg.brevir.server.suklxml;

import com.cg.brevir.server.netdoserver.get.letak.obj.PdfEntryWrapper;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Leaflet sizes by lower-cased leaflet id, taken from the last SUKL index loaded. The map is
 * replaced whole, so readers on other threads see either the old or the new index.
 */
public class SuklXmlDocumentDb {
    private static final Logger log = LoggerFactory.getLogger(SuklXmlDocumentDb.class);
    private volatile Map<String, Integer> letakSizes;

    public void updateIfChanged(SuklXmlDocument document) {
        Map<String, Integer> newLetakSizes = new HashMap<>();
        for (PdfEntryWrapper entry : document.getPdfEntries()) {
            newLetakSizes.put(entry.getName().toLowerCase(), entry.getSize());
        }
        if (!newLetakSizes.equals(letakSizes)) {
            log.info(String.format("updateIfChanged|%d entries", newLetakSizes.size()));
            letakSizes = newLetakSizes;
        }
    }

    /**
     * Returns null when the id is not listed, has no size, or no index was loaded yet.
     */
    public Integer getLetakSize(String letakId) {
        Map<String, Integer> current = letakSizes;
        return current == null ? null : current.get(letakId.toLowerCase());
    }

    public boolean isInitialized() {
        return letakSizes != null;
    }
}
