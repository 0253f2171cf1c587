/*
 * Picks, among the brevir database files present on disk, the one whose stored server create date
 * sorts highest. Candidates come from Db3DatabaseSourcePathResolver, and each age comes from
 * Db3DatabaseAgeResolver. Ages are cached in a map shared across calls and keyed by each file's
 * metadata key, so an unchanged file is not reopened. The method is not synchronized.
 */
package com.cg.brevir.server.dbresolution;

import com.cg.brevir.IWarPathResolver;
import com.cg.brevir.server.dbresolution.obj.Db3DatabaseAge;
import com.cg.brevir.server.dbresolution.obj.Db3DatabaseFileInfo;
import com.cg.brevir.support.FileMetadataKey;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CurrentDatabaseSelector {
    private final Logger log = LoggerFactory.getLogger(CurrentDatabaseSelector.class);

    Db3DatabaseSourcePathResolver db3DatabaseSourcePathResolver;
    Db3DatabaseAgeResolver db3DatabaseAgeResolver;
    /**
     * Entries are never removed; every distinct metadata key a file has had stays in the map.
     */
    HashMap<FileMetadataKey,Db3DatabaseAge> resolveAgeCache=new HashMap<>();

    public CurrentDatabaseSelector(IWarPathResolver warPathResolver) {
        db3DatabaseSourcePathResolver = new Db3DatabaseSourcePathResolver(warPathResolver);
        db3DatabaseAgeResolver = new Db3DatabaseAgeResolver();
    }

    public Db3DatabaseFileInfo selectCurrentDatabase() {
        log.debug("+selectCurrentDatabase");
        List<Db3DatabaseFileInfo> foundDb3Keys = db3DatabaseSourcePathResolver.getBrevirDatabaseSourcePaths();

        Db3DatabaseFileInfo resultDb3Info = null;
        // Dates are compared as strings, so order is lexicographic. Starting from "" means any
        // non-empty date beats it, while a file whose date is "" is never chosen. On equal dates
        // the earlier candidate is kept, and offline is listed before online, so ties go to
        // offline.
        String maxLastSaveDate = "";
        // picks the database with the newest create date
        for (Db3DatabaseFileInfo foundDb3Info : foundDb3Keys) {
            try {
                Db3DatabaseAge age = resolveAgeCache.get(foundDb3Info.getKey());
                log.debug(String.format("foundDb3Info|%s|%s", foundDb3Info, age));

                if (age == null) {
                    age = db3DatabaseAgeResolver.resolveAge(foundDb3Info.getPath().toString(), foundDb3Info.getSource());
                    log.debug(String.format("resolvedDb3Info|%s|%s", foundDb3Info, age));
                    // Only successful lookups are cached; a failed file is retried on the next
                    // call.
                    resolveAgeCache.put(foundDb3Info.getKey(), age);
                }
                log.debug(String.format("compareDb3Info|%s|%s|%s", foundDb3Info, age, maxLastSaveDate));
                if (age.getCurrentServerCreateDate().compareTo(maxLastSaveDate) > 0) {
                    maxLastSaveDate = age.getCurrentServerCreateDate();
                    resultDb3Info = foundDb3Info;
                    log.debug(String.format("resultDb3Info|%s|%s|%s", foundDb3Info, age, maxLastSaveDate));
                }
            } catch (SQLException e) {
                log.error(e.toString());
            }
        }
        log.debug(String.format("-selectCurrentDatabase|%s", resultDb3Info));
        return resultDb3Info;
    }
}
