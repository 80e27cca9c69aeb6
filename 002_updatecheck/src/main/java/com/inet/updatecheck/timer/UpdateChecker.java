package com.inet.updatecheck.timer;

import static com.inet.updatecheck.UpdateCheckPlugin.I18N;
import static com.inet.updatecheck.UpdateCheckPlugin.LOGGER;
import static com.inet.updatecheck.UpdateCheckPlugin.UPDATE_CHECK_INTERVALL;
import static com.inet.updatecheck.UpdateCheckPlugin.UPDATE_CHECK_VERSION_EXTENSION;
import static java.util.concurrent.TimeUnit.DAYS;
import static java.util.concurrent.TimeUnit.HOURS;

import com.inet.config.ConfigKeyParser;
import com.inet.config.LicenseInfo;
import com.inet.editor.HtmlConverter;
import com.inet.lib.util.IOFunctions;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.utils.Version;
import com.inet.thread.timer.DefaultTimer;
import com.inet.updatecheck.UpdateCheckPlugin.UpdateInterval;
import com.inet.updatecheck.maintenance.data.DownloadLink;
import com.inet.updatecheck.maintenance.data.GetUpdateCheckResponseData;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Checks for new versions and schedules the update task. Stores the latest data and provides it to the remote gui.
 */
public class UpdateChecker {

    // The version we know from the last update check
    private Version knownVersion;

    // The version of this installation
    private Version systemVersion;

    private Date lastCheckDate;

    private Date releaseDate;

    private List<DownloadLink> downloadLinks;

    private String corePluginId;

    public void start() {
        // Both fields start at the installed version, so a later check reports only versions above
        // the installed one.
        systemVersion = knownVersion =
                ServerPluginManager.getInstance().getSingleInstance(ApplicationDescription.class).getVersion();
        corePluginId = ServerPluginManager.getInstance().getCorePluginId();
        // true makes the first check run with delay 0, then repeat every interval.
        schedule(true);
    }

    public void schedule(boolean now) {
        // The interval is read at call time. NEVER and unknown values schedule nothing.
        UpdateInterval updateInterval = (UpdateInterval)UPDATE_CHECK_INTERVALL.getCurrent();
        long interval;
        switch (updateInterval) {
            case NEVER:
                return;
            case TWELVE_HOURS:
                // 12 hours is 43,200,000 ms; 7 days is 604,800,000 ms.
                interval = HOURS.toMillis(12);
                break;
            case WEEKLY:
                interval = DAYS.toMillis(7);
                break;
            default:
                return;
        }
        LOGGER.debug("Scheduling Update check for: " + updateInterval.toString());
        DefaultTimer.getInstance().schedule(new UpdateCheckTask(this), now ? 0 : interval, interval);
    }

    /**
     * Stores the version if it is higher than the stored one and clears the cached changes.
     * 
     * @param version new version
     * @return true if <code>version</code> is larger than the stored version.
     */
    public boolean storeVersionIfNewer(Version version) {
        // The stored version decides whether the cached changelog under ".changes" still belongs
        // to the newest version.
        PersistenceEntry versionResource = Persistence.getInstance().resolve(".changes").resolve("version");
        PersistenceEntry changesResource = Persistence.getInstance().resolve(".changes").resolve("changes");
        Version storedVersion = null;
        if (versionResource.exists()) {
            storedVersion = new Version(versionResource.getString());
        }
        // With no stored version, the first call always stores and clears. An equal or lower
        // version leaves both entries untouched.
        if (storedVersion == null || version.isHigherThan(storedVersion)) {
            versionResource.setString(version.toString());
            // The cached changelog belonged to the older version; dropping it makes getChangesHtml
            // fetch it again.
            changesResource.deleteValue();
            return true;
        }
        return false;
    }

    /**
     * Return the changelog HTML document.
     * 
     * @param latest true, if the document should contain the changes of the latest version. If false, the changes of the
     *            installed major version are loaded when the license names a version.
     * @return the html
     */
    public String getChangesHtml(boolean latest) {
        // A cached changelog is returned as is. Only when none exists is it fetched and stored.
        PersistenceEntry changesResource = Persistence.getInstance().resolve(".changes").resolve("changes");
        HttpsURLConnection connection = null;
        try {
            String changes;
            if (changesResource.exists()) {
                changes = changesResource.getString();
            } else {
                connection = openConnection(systemVersion, latest);
                if (connection == null) {
                    return I18N.getMsg("maintenance.updatecheck.couldNotLoadChanges");
                }
                String urlString = connection.getURL().toExternalForm();
                String host = urlString.substring(0, urlString.indexOf(
                                                                       "/", connection.getURL().getProtocol().length() + 3));
                String html = IOFunctions.readString(connection.getInputStream(), StandardCharsets.UTF_8);
                // A base element is inserted after the first head tag so relative links resolve
                // against the download host. Without a head tag, nothing is inserted.
                html = html.replaceFirst("(<head.*?>)", "$1<base href=\"" + host + "\" />");
                changes = HtmlConverter.html2inlinedHtml(html, true, true, null);
                // Removes every non-empty style attribute, including those produced by inlining.
                changes = changes.replaceAll("style=\"[^\"]+\"", "");
                changesResource.setString(changes);
            }
            // The wrapper div is added on each return and is not part of the cached text.
            return "<div id='helpFrame'>" + changes + "</div>";

        } catch (IOException e) {
            // Any IO failure, including exceeded retries, yields the message text. Nothing is
            // cached, so the next call tries again.
            return I18N.getMsg("maintenance.updatecheck.couldNotLoadChanges");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Opens the connection to the download server.
     * 
     * @param version For requesting version specific changes
     * @param loadLatest true, if the changes for the latest version should be returned
     * @return the connection. Its status code is HTTP code 200, it is not closed yet. Null if the server did not deliver
     *         the file.
     * @throws IOException If communication with the server failed or the retries are exceeded
     */
    protected HttpsURLConnection openConnection(Version version, boolean loadLatest) throws IOException {
        LOGGER.debug("Check for Update ");

        // Load platform for current version
        String platform = "latest";
        LicenseInfo licenseInfo = ConfigKeyParser.getCurrent();
        // The major-specific file is used only when loadLatest is false and a valid license has a
        // version attribute. For major 6, the platform becomes "6-latest".
        if (!loadLatest && licenseInfo.isValid() && licenseInfo.getAttributes().get("version") != null) {
            platform = this.systemVersion.getMajor() + "-" + platform; // V6 - latest etc
        }
        // Gives base URL + corePluginId + "-latest.chng", or "-6-latest.chng" for the
        // major-specific case.
        URL url = new URL(getBaseUrl() + corePluginId + "-" + platform + UPDATE_CHECK_VERSION_EXTENSION);

        HttpsURLConnection connection;
        /* Up to 5 attempts: follows redirects and falls back once to the latest version on Http return code 400. */
        for (int i = 5;;) {
            // i starts at 5 and is decremented before each attempt, so at most 5 connections are
            // opened; the sixth pass throws.
            if (i-- <= 0) {
                throw new IOException("Retries exceeded.");
            }
            connection = (HttpsURLConnection)url.openConnection();
            // With a version, a POST is sent with a "version=..." body; without one, a plain GET.
            connection.setRequestMethod(version == null ? "GET" : "POST");
            connection.setConnectTimeout(10000);
            // With a version, redirects are followed by the connection itself. Without one, they
            // are handled by the 3xx branch below.
            connection.setInstanceFollowRedirects(version != null);
            if (version != null) {
                connection.setDoOutput(true);
                byte[] bytes = ("version=" + version.toString()).getBytes(StandardCharsets.UTF_8);
                try (DataOutputStream os = new DataOutputStream(connection.getOutputStream())) {
                    os.write(bytes);
                }
            }
            connection.connect();
            int rc = connection.getResponseCode();
            if (rc == HttpURLConnection.HTTP_OK) {
                return connection;
            } else if (rc >= 300 && rc < 400) {
                String location = connection.getHeaderField("Location");
                // Only absolute Locations starting with the current protocol are followed, so an
                // https URL is not redirected to http. Relative Locations end the loop.
                if (location != null && location.length() > 0 && location.startsWith(url.getProtocol())) {
                    // redirection
                    connection.disconnect();
                    url = new URL(location);
                    continue;
                }
            } else if (rc == HttpURLConnection.HTTP_BAD_REQUEST && i >= 4) {
                // fall back to the latest version
                connection.disconnect();
                url = new URL(getBaseUrl() + corePluginId + "-latest" + UPDATE_CHECK_VERSION_EXTENSION);
                // i >= 4 holds only after the first attempt, so the fallback to latest happens at
                // most once, and only when the first request got 400.
                continue;
            }
            // Any other status, or a redirect that is not followed, closes the connection and
            // returns null; callers treat null as "no data".
            connection.disconnect();
            return null;
        }
    }

    /**
     * Gets the base url as string.
     *
     * @return the base url
     */
    protected String getBaseUrl() {
        return "https://updates.example/";
    }

    /**
     * Create a response DTO. Used for the maintenance client.
     * 
     * @return the DTO
     */
    public GetUpdateCheckResponseData getResponseData() {
        // Last check date, release date and download links stay null until a check sets them.
        return new GetUpdateCheckResponseData(systemVersion, lastCheckDate, knownVersion, releaseDate, downloadLinks);
    }

    /**
     * Stores the newest known version. Saves version to persistence if it is newer than the stored one.
     * 
     * @param version the new version
     */
    public void setKnownVersion(Version version) {
        this.knownVersion = version;
        // The in-memory version is always replaced. Persistence is updated only when the version
        // is higher than the stored one.
        storeVersionIfNewer(version);
    }

    /**
     * @param lastCheckDate the lastCheckDate to set
     */
    public void setLastCheckDate(Date lastCheckDate) {
        this.lastCheckDate = lastCheckDate;
    }

    /**
     * @param releaseDate the releaseDate to set
     */
    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    /**
     * @return the knownVersion
     */
    public Version getKnownVersion() {
        return knownVersion;
    }

    /**
     * @param downloadData download links and information
     */
    public void setDownloadLinks(List<DownloadLink> downloadData) {
        this.downloadLinks = downloadData;
    }

    public Version getSystemVersion() {
        return systemVersion;
    }

}
