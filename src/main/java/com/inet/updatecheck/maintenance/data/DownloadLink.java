package com.inet.updatecheck.maintenance.data;

import com.inet.annotations.JsonData;

/**
 * JsonData object that contains information about a download-link.
 *
 */
@JsonData
public class DownloadLink {

    /**
     * No setters: both fields are filled when the update server's JSON response is deserialized.
     */
    private String systemType;

    private String link;

    /**
     * @return the system-type
     */
    public String getSystemType() {
        return systemType;
    }

    /**
     * @return the link
     */
    public String getLink() {
        return link;
    }

}
