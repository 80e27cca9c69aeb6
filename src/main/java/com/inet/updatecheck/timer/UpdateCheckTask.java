/*
 * Performs one update check against the update server. The timer runs it on schedule, and
 * GetUpdateCheckHandler runs it synchronously when a forced check is requested. It timestamps the
 * attempt, fetches and validates the JSON answer, and records the release date. It then compares
 * the reported version with the last recorded available version. A newer version replaces the
 * notification generator and stores the version and download links. Otherwise the notification is
 * removed once the installed version has caught up. IOExceptions are logged at debug level and
 * swallowed, and the connection is disconnected in every path.
 */
package com.inet.updatecheck.timer;

import com.inet.lib.json.Json;
import com.inet.notification.NotificationManager;
import com.inet.shared.utils.Version;
import com.inet.updatecheck.UpdateCheckPlugin;
import com.inet.updatecheck.UpdateCheckNotificationGenerator;
import com.inet.updatecheck.maintenance.data.GetUpdateCheckWebsiteResponseData;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

/**
 * Timer task to execute the {@link UpdateChecker}.
 */
public class UpdateCheckTask extends TimerTask {

    private UpdateChecker updateChecker;

    /**
     * Create a new UpdateCheckTask with the given {@link UpdateChecker}.
     *
     * @param updateChecker the {@link UpdateChecker}
     */
    public UpdateCheckTask(UpdateChecker updateChecker) {
        this.updateChecker = updateChecker;
    }

    @Override
    public void run() {
        HttpsURLConnection connection = null;
        try {
            UpdateCheckPlugin.LOGGER.debug("Starting to check for a software update.");

            // Set before connecting, so a check that fails or gets a non-OK answer still shows as
            // attempted.
            updateChecker.setLastUpdateCheck(new Date());
            // A null version gives a GET request without automatic redirect following;
            // openConnection follows redirects itself. It returns null for a non-success status,
            // leaving every state except the timestamp untouched.
            connection = updateChecker.openConnection(null, false);
            if(connection == null){
                return;
            }

            GetUpdateCheckWebsiteResponseData responseData = new Json().fromJson(connection.getInputStream(), GetUpdateCheckWebsiteResponseData.class);

            // check if the response was correct
            if( responseData.getVersion() == null || responseData.getVersion().isEmpty()
                    || responseData.getOrderVersion() == null || responseData.getOrderVersion().isEmpty()
                    || responseData.getLastUpdate() == null || responseData.getLastUpdate().isEmpty()){
                // A missing or empty version, orderVersion or lastUpdate ends the run before
                // release date, version or notification change.
                UpdateCheckPlugin.LOGGER.debug("Could not check response. There must have been an error.");
                return;
            }

            // date of last update
            SimpleDateFormat dateFormat = new SimpleDateFormat("d-MMM-yyyy", Locale.ENGLISH);
            Date releaseDate;
            try {
                // The expected format is day, English abbreviated month, four-digit year,
                // separated by dashes.
                releaseDate = dateFormat.parse(responseData.getLastUpdate());
            } catch (ParseException ex) {
                releaseDate = new Date(); // just take the current date if the release date could not be parsed
            }
            // Stored before the version comparison, so it changes even when the reported version
            // is not newer.
            updateChecker.setAvailableReleaseDate(releaseDate);

            // version of the new available patch
            Version newPatchVersion = new Version(responseData.getVersion());
            UpdateCheckPlugin.LOGGER.debug("Comparing new Version '" + newPatchVersion.toString()
                    + "' with previous '" + updateChecker.getAvailableVersion() + "'");

            // Nothing newer than the last recorded version; the notification is removed only when
            // the reported version is not above the installed one.
            if (!newPatchVersion.isHigherThan(updateChecker.getAvailableVersion())) {
                UpdateCheckPlugin.LOGGER.debug("Comparing new Version '"
                        + newPatchVersion.toString()
                        + "' with system version '"
                        + updateChecker.getSystemVersion()
                        + "'");

                // The checker starts with the available version equal to the system version. For
                // example, if both are 5.1 and the server reports 5.1, it is not higher and the
                // system version is at least equal, so the notification goes. If 5.2 was already
                // recorded and reported again, the 5.1 system is lower and the notification stays.
                if(updateChecker.getSystemVersion().isHigherOrEquals(newPatchVersion)) {
                    UpdateCheckPlugin.LOGGER.debug("That was the same version we already have installed. Removing the notification.");
                    NotificationManager notificationManager = NotificationManager.getInstance();
                    notificationManager.unregisterGenerator(UpdateCheckPlugin.UPDATE_CHECK_NOTIFICATION_GUID);
                    // Both unregisters the generator and clears its stored state for this GUID.
                    notificationManager.clearGeneratorState(UpdateCheckPlugin.UPDATE_CHECK_NOTIFICATION_GUID);
                }
                return;
            }

            NotificationManager notificationManager = NotificationManager.getInstance();
            // Drops any generator under the same GUID before registering the one for the new
            // version, release date and order version.
            notificationManager.unregisterGenerator(UpdateCheckPlugin.UPDATE_CHECK_NOTIFICATION_GUID);
            UpdateCheckNotificationGenerator generator =
                    new UpdateCheckNotificationGenerator(newPatchVersion, releaseDate, responseData.getOrderVersion());
            notificationManager.registerGenerator(generator);

            // Also persists the version; when it is higher than the stored one, the cached
            // changelog is deleted so the next view downloads it again.
            updateChecker.setAvailableVersion(newPatchVersion);
            // May be null when the server sends no links.
            updateChecker.setDownloadLinks(responseData.getDownloadLinks());

            UpdateCheckPlugin.LOGGER.debug("Found new Version: '" + newPatchVersion.toString() + "'");
        } catch (IOException e) {
            // Covers openConnection's retry limit as well as read failures; the run just ends, and
            // the next scheduled run tries again.
            UpdateCheckPlugin.LOGGER.debug(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
