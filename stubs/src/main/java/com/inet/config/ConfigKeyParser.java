package com.inet.config;

/**
 * Stand-in for the host server's licence key parser. No licence is installed here.
 */
public class ConfigKeyParser {

    public static LicenseInfo getCurrent() {
        return new LicenseInfo();
    }
}
