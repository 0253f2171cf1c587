package com.cg.brevir.support;

import java.io.File;
import java.nio.file.Path;
import java.util.Objects;

/**
 * A file's path, modification time and length, read once when the key is built. Two keys are
 * equal when all three match, so a changed file gives a different key.
 */
public class FileMetadataKey {
    private final Path path;
    private final long lastModified;
    private final long length;

    public FileMetadataKey(File file) {
        this.path = file.toPath();
        this.lastModified = file.lastModified();
        this.length = file.length();
    }

    public Path getPath() {
        return path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getLength() {
        return length;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileMetadataKey)) return false;
        FileMetadataKey that = (FileMetadataKey) o;
        return lastModified == that.lastModified && length == that.length && path.equals(that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, lastModified, length);
    }

    @Override
    public String toString() {
        return "FileMetadataKey{" +
                "path=" + path +
                ", lastModified=" + lastModified +
                ", length=" + length +
                '}';
    }
}
