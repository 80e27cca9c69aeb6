/*
 * Runs one update check: it asks the download server for the newest release as JSON and stores the
 * result in the shared checker. Depending on the version comparison, it also adds or removes the
 * update notification. The last-check date is set before any network access. Incomplete responses
 * and I/O errors leave the rest of the checker state unchanged. The connection is released on
 * every exit path.
 */
package com.inet.updatecheck.timer;

import static com.inet.updatecheck.UpdateCheckPlugin.LOGGER;
import static com.inet.updatecheck.UpdateCheckPlugin.UPDATE_CHECK_NOTIFICATION_GUID;

import com.inet.lib.json.Json;
import com.inet.notification.NotificationManager;
import com.inet.shared.utils.Version;
import com.inet.thread.timer.DefaultTimerTask;
import com.inet.updatecheck.UpdateCheckNotificationGenerator;
import com.inet.updatecheck.maintenance.data.GetUpdateCheckWebsiteResponseData;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * Performs an update check and publishes results to the notification manager.
 */
public class UpdateCheckTask extends DefaultTimerTask {

    private UpdateChecker checker;

    public UpdateCheckTask(UpdateChecker checker) {
        this.checker = checker;
    }

    @Override
    public void runImpl() {
        HttpsURLConnection connection = null;
        try {
            LOGGER.debug("Starting to check for a software update.");
            // Set first, so a check that fails or gets no answer still shows when it was last
            // tried.
            checker.setLastCheckDate(new Date());

            connection = checker.openConnection(null, false); // null: no version is sent, a GET request is used
            if (connection == null) {
                return;
            }
            
            // The whole JSON body is mapped straight into the response DTO.
            GetUpdateCheckWebsiteResponseData responseData = new Json().fromJson(connection.getInputStream(), GetUpdateCheckWebsiteResponseData.class);

            // Incomplete responses are ignored
            if (responseData.getVersion() == null || responseData.getVersion().isEmpty()
                || responseData.getOrderVersion() == null || responseData.getOrderVersion().isEmpty()
                || responseData.getLastUpdate() == null || responseData.getLastUpdate().isEmpty()) {
                LOGGER.debug("Could not check response. There must have been an error.");
                return;
            }

            // Expects an unpadded day, an English abbreviated month name and a four-digit year,
            // separated by hyphens.
            SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy", Locale.ENGLISH); // Warning: SimpleDateFormat is not thread safe.
            Date releaseDate;
            try {
                releaseDate = sdf.parse(responseData.getLastUpdate());
            } catch (ParseException e) {
                // An unreadable date does not stop the check; the current time is used as the
                // release date instead.
                releaseDate = new Date();
            }
            checker.setReleaseDate(releaseDate);

            Version newVersion = new Version(responseData.getVersion());

            LOGGER.debug("Comparing new Version '" + newVersion.toString() + "' with previous '" + checker.getKnownVersion()
                    + "'");
            // The known version starts as the installed one and rises with each new find. Example:
            // installed and known are 5.1 and the server reports 5.2, so this branch registers a
            // notification and stores 5.2. The next run reporting 5.2 is not higher, so the
            // notification stays unchanged.
            if (newVersion.isHigherThan(checker.getKnownVersion())) {
                NotificationManager notificationManager = NotificationManager.getInstance();

                // Always remove the old notification first. It could be outdated.
                notificationManager.unregisterGenerator(UPDATE_CHECK_NOTIFICATION_GUID);
                // The generator gets the new version, the parsed release date and the order
                // version from the response.
                notificationManager.registerGenerator(new UpdateCheckNotificationGenerator(newVersion,
                                                                                      releaseDate,
                                                                                      responseData.getOrderVersion()));

                // Also persists the version if it is newer than the stored one. That deletes the
                // cached changes HTML, so the changes page is fetched again. Download links are
                // only replaced here, when a higher version is found.
                checker.setKnownVersion(newVersion);
                checker.setDownloadLinks(responseData.getDownloadLinks());
                LOGGER.debug("Found new Version: '" + newVersion.toString() + "'");

            } else {
                LOGGER.debug("Comparing new Version '" + newVersion.toString() + "' with system version '" + checker.getSystemVersion()
                        + "'");
                // Runs when the reported version is not above the known version nor above the
                // installed one. The generator is unregistered and its state cleared.
                if (checker.getSystemVersion().isHigherOrEquals(newVersion)) {
                    NotificationManager notificationManager = NotificationManager.getInstance();
                    LOGGER.debug("That was the same version we already have installed. Removing the notification.");
                    // Always remove the old notification first. It could be outdated.
                    notificationManager.unregisterGenerator(UPDATE_CHECK_NOTIFICATION_GUID);
                    notificationManager.clearGeneratorState(UPDATE_CHECK_NOTIFICATION_GUID);
                }
            }

        } catch (IOException ex) {
            // this is not an error if there is no connection
            LOGGER.debug(ex);
        } finally {
            // The connection is null when `openConnection` threw or returned null. Otherwise it is
            // disconnected here, also after the early returns above.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
