package com.inet.persistence;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for an entry of the host server's persistence: a file, below the folder of its parent
 * entry.
 */
public class PersistenceEntry {

    private final Path path;

    PersistenceEntry(Path path) {
        this.path = path;
    }

    public PersistenceEntry resolve(String name) {
        return new PersistenceEntry(path.resolve(name));
    }

    public boolean exists() {
        return Files.isRegularFile(path);
    }

    public String getString() {
        try {
            return Files.readString(path, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void setString(String value) {
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, value, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void deleteValue() {
        try {
            Files.deleteIfExists(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
