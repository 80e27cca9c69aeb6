package com.inet.persistence;

import java.nio.file.Paths;

/**
 * Stand-in for the host server's persistence: entries are files under the folder that the system
 * property "persistence.dir" names, by default "persistence" in the working directory.
 */
public class Persistence {

    private static final Persistence INSTANCE = new Persistence();

    public static Persistence getInstance() {
        return INSTANCE;
    }

    public PersistenceEntry resolve(String name) {
        return new PersistenceEntry(Paths.get(System.getProperty("persistence.dir", "persistence"), name));
    }
}
