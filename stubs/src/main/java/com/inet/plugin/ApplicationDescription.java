package com.inet.plugin;

import com.inet.shared.utils.Version;

/**
 * Stand-in for the host server's description of the running application, registered by the host.
 */
public class ApplicationDescription {

    private final String applicationName;
    private final Version version;

    public ApplicationDescription(String applicationName, Version version) {
        this.applicationName = applicationName;
        this.version = version;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public Version getVersion() {
        return version;
    }
}
