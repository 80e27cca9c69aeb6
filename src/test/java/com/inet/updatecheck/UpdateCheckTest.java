/*
 * Runs the update check end to end: each test gets a new plugin registered and started on the
 * shared host manager, with the check URL pointing at a local update server that serves files from
 * a temporary directory. Tests publish a version or changelog file there, force a check through
 * the getupdatecheckdata handler, then read the returned data, the notification list and the
 * changelog page. The host manager, persistence, configuration and notifications outlive each
 * test, so startPlugin clears what earlier tests left.
 */
package com.inet.updatecheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.config.ConfigurationManager;
import com.inet.file.CombinedFileDescription;
import com.inet.lib.json.Json;
import com.inet.maintenance.api.MaintenanceHandler;
import com.inet.notification.Notification;
import com.inet.notification.NotificationManager;
import com.inet.persistence.Persistence;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.utils.Version;
import com.inet.updatecheck.maintenance.data.GetUpdateCheckResponseData;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.UpdateServer;

/**
 * The update check, its notification, the two maintenance handlers and the changelog
 * page, through a new plugin for each test, joined as the host joins it, against the update server
 * stand-in.
 */
public class UpdateCheckTest {

    /**
     * Shared by all tests, so startPlugin empties it before each one.
     */
    @TempDir
    static Path updates;

    static UpdateServer server;

    @BeforeAll
    static void startHost() throws Exception {
        // Started with port 0; every URL uses the port read back through getPort.
        server = new UpdateServer(updates, 0);
        ServerPluginManager spm = ServerPluginManager.getInstance();
        // The tests expect this name and version as the application name and current version; 26.4
        // is the installed version that published versions are compared with.
        spm.register(ApplicationDescription.class, new ApplicationDescription("Test Server", new Version("26.4")));
        spm.setCorePluginId("core");
        // Needed so registerExtension registers the handlers and pages the tests call.
        spm.setPluginLoaded("maintenance");
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void startPlugin() throws Exception {
        // Set again before each test because some tests point it at the unreachable port 1.
        System.setProperty("updatecheck.url", "https://localhost:" + server.getPort() + "/");
        for (String entry : List.of("version", "changes")) {
            // Clears the stored version and changes, so a result or cached changelog of an earlier
            // test can't carry over.
            Persistence.getInstance().resolve(".changes").resolve(entry).deleteValue();
        }
        try (var files = Files.list(updates)) {
            for (Path file : (Iterable<Path>)files::iterator) {
                Files.delete(file);
            }
        }
        // Tests compare the whole notification list, so the generator left by the previous test's
        // plugin is removed.
        NotificationManager.getInstance().unregisterGenerator(UpdateCheckPlugin.UPDATE_CHECK_NOTIFICATION_GUID);
        // no timer: the tests run each check themselves
        ConfigurationManager.getInstance().getCurrent().put(UpdateCheckPlugin.UPDATE_CHECK_INTERVALL, "NEVER");
        UpdateCheckPlugin plugin = new UpdateCheckPlugin();
        plugin.registerExtension(ServerPluginManager.getInstance());
        plugin.init(ServerPluginManager.getInstance());
    }

    /**
     * Calls the handler of the newest plugin as the host does, with the request read from JSON.
     */
    private static Object call(String methodName, String json) throws Exception {
        List<MaintenanceHandler> handlers = ServerPluginManager.getInstance().get(MaintenanceHandler.class);
        // Each test appends another plugin's handlers to the shared list, so searching from the
        // end finds the newest one.
        for (int i = handlers.size() - 1; i >= 0; i--) {
            MaintenanceHandler handler = handlers.get(i);
            if (handler.getMethodName().equals(methodName)) {
                return handler.invoke(new Json().fromJson(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), handler.getRequestType()));
            }
        }
        throw new AssertionError(methodName);
    }

    private static GetUpdateCheckResponseData check() throws Exception {
        // force makes the handler run the check synchronously, so the returned data already holds
        // this check's result.
        return (GetUpdateCheckResponseData)call("maintenance_getupdatecheckdata", "{\"force\":true}");
    }

    private static void publish(String version) throws Exception {
        // The download links are listed Windows first, so index 1 in the tests is the Linux link.
        Files.writeString(updates.resolve("core-latest.chng"), "{\"version\":\"" + version + "\",\"orderVersion\":\"" + version
                + "\",\"lastUpdate\":\"12-Nov-2026\",\"downloadLinks\":[{\"systemType\":\"Windows\",\"link\":\"https://localhost/a.exe\"},"
                + "{\"systemType\":\"Linux\",\"link\":\"https://localhost/a.tar.gz\"}]}");
    }

    private static String changesPage() throws Exception {
        List<CombinedFileDescription> files = ServerPluginManager.getInstance().get(CombinedFileDescription.class);
        // The loop has no end condition: it stops only on a match, and a missing path ends it with
        // an IndexOutOfBoundsException.
        for (int i = files.size() - 1;; i--) {
            if (files.get(i).getPath().equals("maintenance/updatecheckChanges.html")) {
                // getContent reads the runtime data on every call, so each call asks the plugin
                // for the changes page again.
                return new String(files.get(i).getFile().getContent(), StandardCharsets.UTF_8);
            }
        }
    }

    @Test
    public void newerVersionIsShownAndNotifiedUntilTheInstalledOneIsReported() throws Exception {
        publish("26.10");
        GetUpdateCheckResponseData data = check();
        assertEquals("26.4", data.getCurrentVersion());
        assertEquals("26.10", data.getAvailableUpdateVersion());
        assertEquals("November 12, 2026", data.getAvailableUpdateReleaseDate());
        assertEquals("https://localhost/a.tar.gz", data.getDownloadLinks().get(1).getLink());
        assertNotNull(data.getLastUpdateCheck());
        assertEquals("Test Server", data.getApplicationName());
        Notification notification = NotificationManager.getInstance().getNotifications().get(0);
        // Messages are read for the JVM default locale through ClientLocale, so these English
        // texts assume an English one.
        assertEquals("Update available", notification.getTitle());
        assertEquals("A new version 26.10 was released on 11/12/26.", notification.getMessage());
        assertEquals("maintenance/updatecheck", notification.getTargetUrl());
        // the same version reported again is still pending
        check();
        // A second check of the same version still leaves a single notification.
        assertEquals(1, NotificationManager.getInstance().getNotifications().size());

        publish("27.0");
        check();
        // 27.0 has a new major version against 26.4, which picks the major-version message.
        assertEquals("A new major version 27.0 was released on 11/12/26.", NotificationManager.getInstance().getNotifications().get(0).getMessage());

        publish("26.4");
        check();
        assertEquals(List.of(), NotificationManager.getInstance().getNotifications());
    }

    @Test
    public void incompleteAnswerChangesNothing() throws Exception {
        publish("26.10");
        check();
        // This answer lacks orderVersion and downloadLinks; the checks below show the earlier
        // result and notification kept.
        Files.writeString(updates.resolve("core-latest.chng"), "{\"version\":\"27.0\",\"lastUpdate\":\"1-Dec-2026\"}");
        GetUpdateCheckResponseData data = check();
        assertEquals("26.10", data.getAvailableUpdateVersion());
        assertEquals("November 12, 2026", data.getAvailableUpdateReleaseDate());
        assertEquals(2, data.getDownloadLinks().size());
        assertEquals("A new version 26.10 was released on 11/12/26.", NotificationManager.getInstance().getNotifications().get(0).getMessage());
    }

    @Test
    public void unreachableServerSetsOnlyTheLastCheck() throws Exception {
        // Port 1 is unreachable here, so only the time of the check is recorded.
        System.setProperty("updatecheck.url", "https://localhost:1/");
        GetUpdateCheckResponseData data = check();
        assertNotNull(data.getLastUpdateCheck());
        assertNull(data.getAvailableUpdateVersion());
        assertNull(data.getDownloadLinks());
        assertEquals(List.of(), NotificationManager.getInstance().getNotifications());
    }

    @Test
    public void intervalIsStoredAndUnknownNameRefused() throws Exception {
        call("maintenance_setupdatecheckinterval", "{\"interval\":\"WEEKLY\"}");
        assertEquals("WEEKLY", check().getSelectedUpdateCycle());
        // DAILY is not a constant of UpdateCheckInterval; the refusal leaves the stored WEEKLY in
        // place.
        assertThrows(IllegalArgumentException.class, () -> call("maintenance_setupdatecheckinterval", "{\"interval\":\"DAILY\"}"));
        assertEquals("WEEKLY", check().getSelectedUpdateCycle());
    }

    @Test
    public void changesPageIsInlinedAndCachedUntilNewerVersion() throws Exception {
        // A style rule and a relative link, to see the page inlined and given a base URL.
        Files.writeString(updates.resolve("core-latest.html"),
                "<html><head><style>h1 { color: #036; }</style></head><body><h1>Changes in 26.10</h1><a href=\"all/\">all</a></body></html>");
        String page = changesPage();
        // The base element points at the update server, so relative links such as all/ resolve
        // there.
        assertTrue(page.contains("<base href=\"https://localhost:" + server.getPort() + "\">"), page);
        assertTrue(page.contains("<h1 style=\"color: #036;\">Changes in 26.10</h1>"), page);

        System.setProperty("updatecheck.url", "https://localhost:1/");
        // With the server unreachable the cached page is served unchanged.
        assertEquals(page, changesPage());

        System.setProperty("updatecheck.url", "https://localhost:" + server.getPort() + "/");
        Files.writeString(updates.resolve("core-latest.html"), "<html><body>Changes in 26.11</body></html>");
        // A changed file is not fetched while the known version stays the same.
        assertEquals(page, changesPage());
        publish("26.11");
        check();
        // Only after a check reports the newer version 26.11 is the page fetched again.
        assertTrue(changesPage().contains("Changes in 26.11"));
    }

    @Test
    public void missingChangelogGivesMessage() throws Exception {
        // No core-latest.html is published, so the page holds this message instead.
        assertEquals("The list of changes could not be loaded.", changesPage());
    }
}
