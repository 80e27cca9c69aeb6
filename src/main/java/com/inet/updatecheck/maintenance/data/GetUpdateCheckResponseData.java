package com.inet.updatecheck.maintenance.data;

import com.inet.annotations.JsonData;
import com.inet.http.servlet.ClientLocale;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.utils.Version;
import com.inet.updatecheck.UpdateCheckPlugin;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * JsonData object that contains all information about the last update-check result.
 *
 */
@JsonData
public class GetUpdateCheckResponseData {

    private String currentVersion;

    private String lastUpdateCheck;

    private String availableUpdateVersion;

    private String availableUpdateReleaseDate;

    private String selectedUpdateInterval;

    private List<DownloadLink> downloadLinks;

    private String applicationName;

    /**
     * Create the data object.
     *
     * @param systemVersion                 the system version
     * @param lastUpdateCheck               the last update check
     * @param availableUpdateVersion        the available update version
     * @param availableUpdateReleaseDate    the available update release date
     * @param downloadLinks                 the download links
     */
    public GetUpdateCheckResponseData( Version systemVersion,
                                Date lastUpdateCheck,
                                Version availableUpdateVersion,
                                Date availableUpdateReleaseDate,
                                List<DownloadLink> downloadLinks) {
        // Taken as received from the checker; null until a check has found a higher version.
        this.downloadLinks = downloadLinks;
        // Read at construction, so the response always reflects the interval currently in the
        // configuration.
        this.selectedUpdateInterval = UpdateCheckPlugin.UPDATE_CHECK_INTERVALL.getCurrent().toString();

        // current version
        this.currentVersion = systemVersion.toString();

        // last update check
        if (lastUpdateCheck != null) {
            // Stays null until a check has run; otherwise formatted for the requesting client's
            // locale with a long date and a short time.
            this.lastUpdateCheck =
                    DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, ClientLocale.getThreadLocale()).format(lastUpdateCheck);
        }
        // available version
        if (availableUpdateVersion != null && availableUpdateVersion.isHigherThan(systemVersion)) {
            this.availableUpdateVersion = availableUpdateVersion.toString();
            // The release date is formatted only alongside a reported version, so it never appears
            // without one.
            if (availableUpdateReleaseDate != null) {
                this.availableUpdateReleaseDate =
                        DateFormat.getDateInstance(DateFormat.LONG, ClientLocale.getThreadLocale()).format(availableUpdateReleaseDate);
            }
        }
        this.applicationName = ServerPluginManager.getInstance().getSingleInstance(ApplicationDescription.class)
                .getApplicationName();
    }

    /**
     * Get the current system version.
     *
     * @return      current system version
     */
    public String getCurrentVersion() {
        return currentVersion;
    }

    /**
     * Get the date of the last update check.
     *
     * @return      last update check date
     */
    public String getLastUpdateCheck() {
        return lastUpdateCheck;
    }

    /**
     * Get the available update version.
     *
     * @return      version
     */
    public String getAvailableUpdateVersion() {
        return availableUpdateVersion;
    }

    /**
     * Get the release date for the update.
     *
     * @return      release date
     */
    public String getAvailableUpdateReleaseDate() {
        return availableUpdateReleaseDate;
    }

    /**
     * Get the selected update cycle.
     *
     * @return      update cycle
     */
    public String getSelectedUpdateCycle() {
        return selectedUpdateInterval;
    }

    /**
     * Get the download links.
     *
     * @return      {@link List} with {@link DownloadLink}
     */
    public List<DownloadLink> getDownloadLinks() {
        return downloadLinks;
    }

    /**
     * Get the application name
     *
     * @return     application name
     */
    public String getApplicationName() {
        return applicationName;
    }

}
