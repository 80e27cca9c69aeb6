package com.inet.file;

/**
 * Stand-in for the host server's description of a combined file that a plugin serves under a path
 * below "weblib/".
 */
public class CombinedFileDescription {

    private final String path;
    private final FileCombiner.CombinedFile file;

    public CombinedFileDescription(String pluginId, int priority, String path, FileCombiner.CombinedFile file) {
        this.path = path;
        this.file = file;
    }

    public String getPath() {
        return path;
    }

    public FileCombiner.CombinedFile getFile() {
        return file;
    }
}
