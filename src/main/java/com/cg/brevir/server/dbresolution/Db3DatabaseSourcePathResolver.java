/*
 * Maps each source and database type to a fixed file name and places it in a data/brevir directory
 * derived from the war path. buildDatabaseFileName goes from source and type to a name,
 * getFileName turns a name into an absolute path, and generateFileName chains the two.
 * db3TypeFromFileName recovers only the type from a name, since offline and online names map to
 * the same type. getBrevirDatabaseSourcePaths checks which brevir files actually exist.
 */
package com.cg.brevir.server.dbresolution;

import com.cg.brevir.IWarPathResolver;
import com.cg.brevir.server.Db3SourceEnum;
import com.cg.brevir.server.dbresolution.obj.Db3DatabaseFileInfo;
import com.cg.brevir.server.dbresolution.obj.Db3TypeEnum;

import java.io.File;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;

import lombok.val;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Db3DatabaseSourcePathResolver {

    static final String BREVIR_OFFLINE_FN = "brevir.db3";
    static final String BREVIR_ONLINE_FN = "brevir.online.db3";
    static final String LETAK_OFFLINE_FN = "letak.db3";
    static final String LETAK_ONLINE_FN = "letak.online.db3";
    private final Logger log = LoggerFactory.getLogger(Db3DatabaseSourcePathResolver.class);
    IWarPathResolver warPathResolver;

    public Db3DatabaseSourcePathResolver(IWarPathResolver warPathResolver) {
        this.warPathResolver = warPathResolver;
    }


    /**
     * For a war path /opt/x/y/z/w, the four getParent calls reach /opt, giving
     * /opt/data/brevir/<fn>. A war path with fewer than four ancestors makes getParent return null
     * and the chain throw NullPointerException. A relative war path is made absolute against the
     * working directory.
     */
    public static String getFileName(IWarPathResolver warPathResolver, String fn) {
        val warPath = Paths.get(warPathResolver.ResolveWarPath());
        // databases live in data/brevir four levels above the war path
        val brevirDir = warPath.getParent().getParent().getParent().getParent().resolve("data").resolve("brevir");
        return brevirDir.resolve(fn).toAbsolutePath().toString();
    }

    public static String generateFileName(IWarPathResolver warPathResolver, Db3SourceEnum source, Db3TypeEnum db3Type) {
        val fn = buildDatabaseFileName(source, db3Type);
        val result = getFileName(warPathResolver, fn);
        return result;
    }

    /**
     * Matching ignores case because the input is lowercased and all constants are lowercase, so
     * "Brevir.DB3" gives BREVIR. Any other name throws IllegalStateException, and a null name
     * throws NullPointerException.
     */
    public static Db3TypeEnum db3TypeFromFileName(String fileName) {
        Db3TypeEnum result;
        switch (fileName.toLowerCase()) {
            case BREVIR_ONLINE_FN:
            case BREVIR_OFFLINE_FN:
                result = Db3TypeEnum.BREVIR;
                break;
            case LETAK_OFFLINE_FN:
            case LETAK_ONLINE_FN:
                result = Db3TypeEnum.LETAK;
                break;
            default:
                throw new IllegalStateException(String.format("Nepodporované jméno databáze %s.", fileName));
        }
        return result;
    }

    /**
     * Both sources are covered for both types. The default branches throw for any enum value other
     * than these, and a null source or type makes the switch throw NullPointerException.
     */
    public static String buildDatabaseFileName(Db3SourceEnum source, Db3TypeEnum db3Type) {
        String fn;
        switch (db3Type) {
            case LETAK:
                switch (source) {
                    case SOURCE_OFFLINE:
                        fn = LETAK_OFFLINE_FN;
                        break;
                    case SOURCE_ONLINE:
                        fn = LETAK_ONLINE_FN;
                        break;
                    default:
                        throw new IllegalStateException(String.format("Unexpected source %s", source));
                }
                break;
            case BREVIR:
                switch (source) {
                    case SOURCE_OFFLINE:
                        fn = BREVIR_OFFLINE_FN;
                        break;
                    case SOURCE_ONLINE:
                        fn = BREVIR_ONLINE_FN;
                        break;
                    default:
                        throw new IllegalStateException(String.format("Unexpected source %s", source));
                }
                break;
            default:
                throw new IllegalStateException(String.format("Unexpected db3Type %s", db3Type));
        }
        return fn;
    }


    /**
     * Lists only brevir files, never letak ones, and only those that exist at call time; the list
     * is empty if neither exists. Offline is always added before online, and
     * CurrentDatabaseSelector relies on this order to break ties.
     */
    public List<Db3DatabaseFileInfo> getBrevirDatabaseSourcePaths() {
        log.debug("+getBrevirDatabaseSourcePaths");
        val result = new LinkedList<Db3DatabaseFileInfo>();

        {
            val brevirOfflineDb3Path = getFileName(warPathResolver, BREVIR_OFFLINE_FN);
            val brevirOfflineDb3File = new File(brevirOfflineDb3Path);
            if (brevirOfflineDb3File.exists()) {
                Db3DatabaseFileInfo cacheKey = new Db3DatabaseFileInfo(Db3SourceEnum.SOURCE_OFFLINE, brevirOfflineDb3File);
                result.add(cacheKey);
            }
        }
        {
            val brevirOnlineDb3Path = getFileName(warPathResolver, BREVIR_ONLINE_FN);
            val brevirOnlineDb3File = new File(brevirOnlineDb3Path);
            if (brevirOnlineDb3File.exists()) {
                Db3DatabaseFileInfo cacheKey = new Db3DatabaseFileInfo(Db3SourceEnum.SOURCE_ONLINE, brevirOnlineDb3File);
                result.add(cacheKey);
            }
        }
        log.debug(String.format("-getBrevirDatabaseSourcePaths|%d", result.size()));
        return result;
    }
}
