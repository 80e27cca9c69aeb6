package com.inet.updatecheck.maintenance.data;

import com.inet.annotations.JsonData;

import java.util.List;

/**
 * JsonData object that contains the update information delivered by the update server.
 *
 */
@JsonData
public class GetUpdateCheckWebsiteResponseData {

    /**
     * Filled from the update server's JSON. The task discards a response lacking version,
     * orderVersion or lastUpdate, and parses lastUpdate as day, English month abbreviation and
     * year.
     */
    private String version;
    private String orderVersion;
    private String lastUpdate;

    private List<DownloadLink> downloadLinks;

    /**
     * Get the version.
     *
     * @return      version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Get the order version.
     *
     * @return      order version
     */
    public String getOrderVersion() {
        return orderVersion;
    }

    /**
     * Get the last update.
     *
     * @return      last update
     */
    public String getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Get the download links.
     *
     * @return      {@link List} with {@link DownloadLink}
     */
    public List<DownloadLink> getDownloadLinks() {
        return downloadLinks;
    }
}
