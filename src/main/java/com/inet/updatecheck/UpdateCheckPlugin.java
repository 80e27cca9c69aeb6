/*
 * Registers a server plugin that checks for newer versions of the application and shows the result
 * in the maintenance UI. One UpdateChecker instance is created with the plugin and shared. It is
 * passed to both maintenance handlers, read by the changelog file at request time, and started by
 * init. When the maintenance plugin is not loaded, only the help provider is registered. The
 * interval config key defaults to TWELVE_HOURS, and its value selects the timer delay in
 * UpdateChecker.schedule.
 */
package com.inet.updatecheck;

import com.inet.classloader.I18nMessages;
import com.inet.config.ConfigKey;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.id.GUID;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.maintenance.api.MaintenanceExtension;
import com.inet.maintenance.api.MaintenanceHandler;
import com.inet.permissions.Permission;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.updatecheck.maintenance.handler.GetUpdateCheckHandler;
import com.inet.updatecheck.maintenance.handler.SetUpdateCheckIntervalHandler;
import com.inet.updatecheck.timer.UpdateChecker;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plugin that check for updated core plugin.
 */
@PluginInfo(id = "updatecheck", group = "system", //
        icon = "com/inet/updatecheck/structure/updatecheck_48.png", //
        dependencies = "", //
        optionalDependencies = "remotegui;maintenance;help", //
        version = "5.0" //
)
public class UpdateCheckPlugin implements ServerPlugin {

    /**
     * GUID of the update notification generator.
     */
    public static final GUID UPDATE_CHECK_NOTIFICATION_GUID = new GUID("epjdltr0vvevf5jnrqr0qmfps");

    /**
     * The available update check intervals.
     */
    public enum UpdateCheckInterval {
        /**
         * Never checks for updates.
         */
        NEVER,
        /**
         * Updates are checked every 12 hours.
         */
        TWELVE_HOURS,
        /**
         * Updates are checked every 7 days.
         */
        WEEKLY
    }

    /**
     * The translations of this plugin.
     */
    public static final I18nMessages I18N =
            new I18nMessages("com.inet.updatecheck.structure.i18n.ConfigStructure", UpdateCheckPlugin.class);

    /**
     * Configuration key for setting the check intervall. See {@link UpdateCheckInterval} for possible values.
     */
    public static final ConfigKey UPDATE_CHECK_INTERVALL =
            new ConfigKey("updatecheck.intervall", UpdateCheckInterval.TWELVE_HOURS.toString(),
                    UpdateCheckInterval.class);

    /**
     * Extension for the web-site file which contains version and change information.
     */
    public static final String UPDATE_CHECK_VERSION_EXTENSION = ".chng";

    /**
     * The logger of this plugin.
     */
    public static final Logger LOGGER = LogManager.getConfigLogger();

    /**
     * Shared state holder: the handlers, the changelog runtime data and init all use this same
     * instance, so a forced check or an interval change affects what the others read.
     */
    UpdateChecker updateChecker = new UpdateChecker();

    @Override
    public void registerHelp(HelpProviderContainer container) {
        // Adds help for the maintenance topic, guarded by the configuration permission, which is
        // looked up or created by name.
        container.add(new HelpProviderImpl( //
                "maintenance", //
                9351, //
                Permission.valueOfExistingOrCreate("configuration")) {
            // no methods to overwrite
        }, "maintenance");
    }

    @Override
    public void registerExtension(ServerPluginManager spm) {
        // Everything in this block uses the maintenance API, so without that plugin no handler,
        // extension or UI file is registered.
        if (spm.isPluginLoaded("maintenance")) {
            // Read side: returns the current check result and can run a synchronous check when the
            // request asks to force one.
            spm.register(MaintenanceHandler.class, new GetUpdateCheckHandler(updateChecker));
            // Write side: stores the new interval in the configuration and reschedules the shared
            // checker without a fast start.
            spm.register(MaintenanceHandler.class, new SetUpdateCheckIntervalHandler(updateChecker));
            spm.register(MaintenanceExtension.class, new UpdateCheckMaintenanceExtension());

            // Starts from an empty URL array, then adds the packaged page resource, which is
            // served by the remotegui plugin under the same relative path.
            FileCombiner.CombinedFile updateCheckFile = new FileCombiner.CombinedFile("text/html; charset=utf-8", new URL[0]);
            updateCheckFile.add(UpdateCheckPlugin.class.getResource("maintenance/updatecheck.html"));
            spm.register(CombinedFileDescription.class,
                    new CombinedFileDescription("remotegui", 101, "maintenance/updatecheck.html", updateCheckFile));

            FileCombiner.CombinedFile changelogFile = new FileCombiner.CombinedFile("text/html; charset=utf-8", new URL[0]);
            // The stream is built on each request instead of at registration, so the changelog
            // reflects the checker's current cached or downloaded content. getChangesHtml returns
            // an error message string rather than throwing when loading fails.
            changelogFile.addRuntimeData(new FileCombiner.RuntimeData() {
                public InputStream getDataStream() {
                    // true asks for the general changelog file instead of the
                    // major-version-specific one.
                    return new FastByteArrayInputStream(updateChecker.getChangesHtml(true).getBytes(StandardCharsets.UTF_8));
                }
            });
            spm.register(CombinedFileDescription.class, //
                    new CombinedFileDescription("remotegui", 103, "maintenance/updatecheckChanges.html", changelogFile));

            // The controller script is bundled with this plugin's translations, so client code can
            // show localized texts.
            FileCombiner.CombinedFile updateCheckJsFile = new FileCombiner.CombinedFile("application/x-javascript; charset=utf-8", new URL[0]);
            updateCheckJsFile.add(getClass().getResource("maintenance/js/controller.js"));
            updateCheckJsFile.addMessages(I18N);
            spm.register(CombinedFileDescription.class, //
                    new CombinedFileDescription("remotegui", 104, "maintenance.js", updateCheckJsFile));
        }
    }

    @Override
    public void init(ServerPluginManager spm) {
        // Reads the installed version, then schedules the first check to run at once unless the
        // configured interval is NEVER.
        updateChecker.init();
    }

    /**
     * No cleanup here: the checker's timer and any scheduled task keep running across reset and
     * restart.
     */
    @Override
    public void reset() {
    }

    @Override
    public void restart() {
    }
}
