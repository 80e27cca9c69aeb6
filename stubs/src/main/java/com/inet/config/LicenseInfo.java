package com.inet.config;

import java.util.Map;

/**
 * Stand-in for the host server's licence information. No licence is installed here, so it is never
 * valid and has no attributes.
 */
public class LicenseInfo {

    public boolean isValid() {
        return false;
    }

    public Map<String, String> getAttributes() {
        return Map.of();
    }
}
