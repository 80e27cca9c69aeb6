package com.inet.maintenance.api;

/**
 * Stand-in for the host server's maintenance extension: a page of the maintenance web UI.
 */
public interface MaintenanceExtension {

    String getId();

    String getName();

    /**
     * @return the page's path, relative to the server's root
     */
    String getHtmlPage();

    String getHelpKey();
}
