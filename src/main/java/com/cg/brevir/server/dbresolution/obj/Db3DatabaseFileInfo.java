/*
 * Pairs a source value with a FileMetadataKey built from the given File. The path, last-modified
 * time and length are not stored here; their getters all read them from that key.
 */
package com.cg.brevir.server.dbresolution.obj;

import com.cg.brevir.server.Db3SourceEnum;
import com.cg.brevir.support.FileMetadataKey;

import java.io.File;
import java.nio.file.Path;

public class Db3DatabaseFileInfo {
    private final FileMetadataKey key;
    private final Db3SourceEnum source;

    public Db3DatabaseFileInfo(Db3SourceEnum source, File file) {

        this.key = new FileMetadataKey(file);
        this.source = source;
    }

    public FileMetadataKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "Db3DatabaseFileInfo{" +
                "key=" + key +
                ", source=" + source +
                '}';
    }

    public Db3SourceEnum getSource() {
        return source;
    }

    public Path getPath() {
        return key.getPath();
    }

    public long getLastModified() {
        return key.getLastModified();
    }

    public long getLength() {
        return key.getLength();
    }
}
