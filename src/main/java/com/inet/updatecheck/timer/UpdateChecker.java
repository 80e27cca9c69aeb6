package com.inet.updatecheck.timer;

import com.inet.config.ConfigKeyParser;
import com.inet.config.LicenseInfo;
import com.inet.editor.HtmlConverter;
import com.inet.lib.util.IOFunctions;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.utils.Version;
import com.inet.updatecheck.UpdateCheckPlugin;
import com.inet.updatecheck.maintenance.data.DownloadLink;
import com.inet.updatecheck.maintenance.data.GetUpdateCheckResponseData;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import javax.net.ssl.HttpsURLConnection;

/**
 * Checks the update state.
 */
public class UpdateChecker {

    /**
     * Daemon timer thread, so a pending check does not keep the JVM alive.
     */
    private Timer timer = new Timer("updateCheckTimer", true);
    private UpdateCheckTask scheduledTask;
    private Version availableVersion;
    private Version systemVersion;
    private Date lastUpdateCheck;
    private Date availableReleaseDate;
    private List<DownloadLink> downloadLinks;
    private String corePluginId;

    /**
     * Initializes the system version and the core plugin id and schedules the update check.
     */
    public void init() {
        // Both start at the installed version, so only a version strictly above it counts as an
        // update.
        systemVersion = availableVersion = ServerPluginManager.getInstance().getSingleInstance(ApplicationDescription.class).getVersion();
        corePluginId = ServerPluginManager.getInstance().getCorePluginId();
        schedule(true);
    }

    /**
     * Schedules the {@link UpdateCheckTask} for the configured interval.
     *
     * @param fastStart true to run the first check immediately
     */
    public void schedule(boolean fastStart) {
        long delay = 0;
        UpdateCheckPlugin.UpdateCheckInterval updateCheckerInterval =
                (UpdateCheckPlugin.UpdateCheckInterval) UpdateCheckPlugin.UPDATE_CHECK_INTERVALL.getCurrent();
        // Cancelling the previous task before creating a new one keeps at most one recurring
        // check; purge then drops cancelled tasks from the timer queue.
        if (scheduledTask != null) {
            scheduledTask.cancel();
            scheduledTask = null;
        }
        timer.purge();
        switch (updateCheckerInterval) {
        // Returns after the cancellation above, so switching to NEVER stops further checks.
        case NEVER:
            // do nothing
            return;
        case TWELVE_HOURS:
            // 12 h = 43,200,000 ms, used as the period and, unless fastStart is set, as the
            // initial delay.
            delay = (long)1000 * 60 * 60 * 12;
            break;
        case WEEKLY:
            // 168 h = 604,800,000 ms, one week.
            delay = (long)1000 * 60 * 60 * 168;
            break;
        default:
            return;
        }
        UpdateCheckPlugin.LOGGER.debug("Scheduling Update check for: " + updateCheckerInterval.toString());
        scheduledTask = new UpdateCheckTask(this);
        timer.schedule(scheduledTask,(fastStart)?0:delay, delay);
    }

    /**
     * Store a new version if it is higher than the previous stored version.
     *
     * @param version new version
     * @return true if new version was stored
     */
    public boolean storeNewVersion(Version version) {
        PersistenceEntry versionEntry =
                Persistence.getInstance().resolve(".changes").resolve("version");
        PersistenceEntry changelogEntry =
                Persistence.getInstance().resolve(".changes").resolve("changes");

        Version oldVersion = null;
        if (versionEntry.exists()) {
            oldVersion = new Version(versionEntry.getString());
        }
        // The stored version only moves upward: an equal or lower version is rejected, and with
        // nothing stored any version is accepted.
        if (oldVersion != null && !version.isHigherThan(oldVersion)) {
            return false;
        }
        versionEntry.setString(version.toString());
        // Dropping the cached changelog forces the next getChangesHtml call to download the notes
        // again.
        changelogEntry.deleteValue();
        return true;
    }

    /**
     * Get the current changes html, formatted in a simple way
     *
     * @param forceMaster true to load the general update file instead of the version specific one
     * @return html changes
     */
    public String getChangesHtml(boolean forceMaster) {
        PersistenceEntry changelogEntry =
                Persistence.getInstance().resolve(".changes").resolve("changes");

        HttpsURLConnection connection = null;
        try {
            String html;
            // The persisted copy is used when present; only a missing entry triggers a download,
            // whose result is then cached.
            if (changelogEntry.exists()) {
                html = changelogEntry.getString();
            } else {
                connection = openConnection(systemVersion, forceMaster);
                if(connection == null){
                    return UpdateCheckPlugin.I18N.getMsg("maintenance.updatecheck.couldNotLoadChanges");
                }
                // extract server part of url and pass to serverRoot
                String serverRoot = connection.getURL().toExternalForm();
                serverRoot = serverRoot.substring(0, serverRoot.indexOf("/", connection.getURL().getProtocol().length() + 3));

                html = IOFunctions.readString(connection.getInputStream(), StandardCharsets.UTF_8);
                // Inserts a base element right after the first head tag so relative links in the
                // downloaded page resolve against the update server.
                html = html.replaceFirst("(<head.*?>)", "$1<base href=\"" + serverRoot + "\" />");
                changelogEntry.setString(html);
            }

            return "<div id='helpFrame'>" + HtmlConverter.html2inlinedHtml(html, true, true, null) + "</div>";

        } catch (IOException e) {
            return UpdateCheckPlugin.I18N.getMsg("maintenance.updatecheck.couldNotLoadChanges");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Open the connection to the update server and return it.
     *
     * @param version the version to post to the server, or null for a GET request
     * @param forceMaster true to request the general update file instead of the version specific one
     * @return the opened connection or null if the server did not answer with success
     * @throws IOException if the connection could not be opened
     */
    protected HttpsURLConnection openConnection(Version version, boolean forceMaster) throws IOException {
        UpdateCheckPlugin.LOGGER.debug("Check for Update ");

        String updateFileName = "latest";
        LicenseInfo licenseInfo = ConfigKeyParser.getCurrent();
        // The file name becomes "<major>-latest", e.g. "5-latest" for major 5, only with a valid
        // license carrying a version attribute, and never when forceMaster is set.
        if (!forceMaster && licenseInfo.isValid() && licenseInfo.getAttributes().get("version") != null) {
            // only for licensed versions we can have a specific version
            updateFileName = systemVersion.getMajor() + "-" + updateFileName;
        }

        URL url = new URL(getBaseUrl() + corePluginId + "-" + updateFileName + UpdateCheckPlugin.UPDATE_CHECK_VERSION_EXTENSION);
        // Five attempts in total; each followed redirect or the one 400 fallback uses one, and the
        // sixth pass throws.
        for (int tryCounter = 5;; --tryCounter) {
            if (tryCounter <= 0) {
                throw new IOException("Retries exceeded.");
            }
            HttpsURLConnection con = (HttpsURLConnection)url.openConnection();
            con.setRequestMethod(version == null ? "GET" : "POST");
            con.setConnectTimeout(10000);
            // POST requests let the connection follow redirects itself; GET redirects are handled
            // by this loop.
            con.setInstanceFollowRedirects(version != null);
            if (version != null) {
                con.setDoOutput(true);
                byte[] postData = ("version=" + version.toString()).getBytes(StandardCharsets.UTF_8);
                try (DataOutputStream wr = new DataOutputStream(con.getOutputStream())) {
                    wr.write(postData);
                }
            }
            con.connect();

            int statusCode = con.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                return con;
            } else if (statusCode >= 300 && statusCode < 400) {
                String location = con.getHeaderField("Location");
                // Only locations starting with the current scheme are followed, which keeps the
                // HttpsURLConnection cast valid; any other redirect ends in null.
                if (location != null && location.length() > 0 && location.startsWith(url.getProtocol())) {
                    con.disconnect();
                    url = new URL(location);
                    continue;
                }
            } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST && tryCounter >= 5) {
                // only on the first try: fall back to the general update file
                con.disconnect();
                url = new URL(getBaseUrl() + corePluginId + "-latest" + UpdateCheckPlugin.UPDATE_CHECK_VERSION_EXTENSION);
                continue;
            }

            // Any other status closes the connection and reports no answer instead of throwing.
            con.disconnect();
            return null;
        }
    }

    /**
     * Returns the download base url with trailing '/' suffix: the system property "updatecheck.url",
     * by default the vendor's update server.
     *
     * @return String the download base url
     */
    protected String getBaseUrl() {
        return System.getProperty("updatecheck.url", "https://updates.example/");
    }

    /**
     * Get the {@link GetUpdateCheckResponseData}.
     *
     * @return {@link GetUpdateCheckResponseData}
     */
    public GetUpdateCheckResponseData getResponseData() {
        return new GetUpdateCheckResponseData(
                systemVersion,
                lastUpdateCheck,
                availableVersion,
                availableReleaseDate,
                downloadLinks);
    }

    /**
     * @param availableVersion the availableVersion to set
     */
    public void setAvailableVersion(Version availableVersion) {
        this.availableVersion = availableVersion;
        // Also persists the version and, when it is higher than the stored one, clears the cached
        // changelog.
        storeNewVersion(this.availableVersion);
    }

    /**
     * @param lastUpdateCheck the lastUpdateCheck to set
     */
    public void setLastUpdateCheck(Date lastUpdateCheck) {
        this.lastUpdateCheck = lastUpdateCheck;
    }

    /**
     * @param availableReleaseDate the availableReleaseDate to set
     */
    public void setAvailableReleaseDate(Date availableReleaseDate) {
        this.availableReleaseDate = availableReleaseDate;
    }

    /**
     * @return the availableVersion
     */
    public Version getAvailableVersion() {
        return availableVersion;
    }

    /**
     * @param downloadLinks the downloadLinks to set
     */
    public void setDownloadLinks(List<DownloadLink> downloadLinks) {
        this.downloadLinks = downloadLinks;
    }

    /**
     * @return the current system version that was initially set.
     */
    public Version getSystemVersion() {
        return systemVersion;
    }


}
