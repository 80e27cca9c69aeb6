/*
 * Adds an update check to the server and, when the maintenance plugin is loaded, connects it to
 * the maintenance UI. One `UpdateChecker` is shared by the two maintenance handlers, the generated
 * changes page and the timer task it schedules. So the versions, dates and links that the UI reads
 * are the ones the last timer run stored. `registerExtension` registers the handlers, a
 * maintenance extension and three combined files for the remote GUI. `init` then starts the
 * checker, which reads the installed version and schedules the periodic check.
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
import com.inet.updatecheck.maintenance.handler.UpdateCheckChangesHandler;
import com.inet.updatecheck.maintenance.handler.UpdateCheckHandler;
import com.inet.updatecheck.timer.UpdateChecker;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plugin that checks for new software versions and shows them in the maintenance.
 */
@PluginInfo(
        id = "updatecheck",
        dependencies = "",
        optionalDependencies = "remotegui;maintenance;help",
        group = "system",
        icon = "com/inet/updatecheck/structure/updatecheck_48.png",
        version = "5.2")
public class UpdateCheckPlugin implements ServerPlugin {

    /**
     * Identifies the notification generator for new versions.
     */
    public static final GUID UPDATE_CHECK_NOTIFICATION_GUID = new GUID("epjdltr0vvevf5jnrqr0qmfps");

    /**
     * Translations of the config structure.
     */
    public static final I18nMessages I18N =
            new I18nMessages("com.inet.updatecheck.structure.i18n.ConfigStructure", UpdateCheckPlugin.class);

    /**
     * Key defines when the update task is scheduled.
     */
    public static final ConfigKey UPDATE_CHECK_INTERVALL =
            new ConfigKey("updatecheck.intervall", UpdateInterval.TWELVE_HOURS.toString(), UpdateInterval.class);

    /**
     * The version file extension.
     */
    public static final String UPDATE_CHECK_VERSION_EXTENSION = ".chng";

    /**
     * The config logger, statically imported by the timer classes so all update-check output goes
     * to one logger.
     */
    public static final Logger LOGGER = LogManager.getConfigLogger();

    /**
     * Define the interval the system should check for updates.
     */
    public enum UpdateInterval {
        /** Do not do any checks */
        NEVER,
        /** Check every 12 hours */
        TWELVE_HOURS,
        /** Check every week */
        WEEKLY
    };

    /**
     * It is created with the plugin, but its installed and known versions are only set once `init`
     * calls `start`. Handlers that run before that see null versions in the response data.
     */
    UpdateChecker updateChecker = new UpdateChecker();

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerHelp(HelpProviderContainer helpProviderContainer) {
        // Registers help under the "maintenance" key. The permission "configuration" is created if
        // it does not exist yet.
        helpProviderContainer.add(new HelpProviderImpl("maintenance", 9351, Permission.valueOfExistingOrCreate("configuration")) {
        }, "maintenance");
    }

    @Override
    public void registerExtension(ServerPluginManager manager) {
        // Without the maintenance plugin nothing below is registered, but `init` still starts the
        // periodic check.
        if (manager.isPluginLoaded("maintenance")) {
            manager.register(MaintenanceHandler.class, new UpdateCheckHandler(updateChecker));
            manager.register(MaintenanceHandler.class, new UpdateCheckChangesHandler(updateChecker));
            manager.register(MaintenanceExtension.class, new UpdateCheckMaintenanceExtension());

            // Starts from an empty URL list; the static page is then added as a class-path
            // resource next to this class.
            FileCombiner.CombinedFile file = new FileCombiner.CombinedFile("text/html; charset=utf-8", new URL[0]);
            file.add(UpdateCheckPlugin.class.getResource("maintenance/updatecheck.html"));
            manager.register(CombinedFileDescription.class,
                             new CombinedFileDescription("remotegui", 101, "maintenance/updatecheck.html", file));

            FileCombiner.CombinedFile changesFile = new FileCombiner.CombinedFile("text/html; charset=utf-8", new URL[0]);
            // Unlike the static page, this content comes from code. Each call to `getDataStream`
            // asks the checker for the latest changes HTML.
            changesFile.addRuntimeData(new FileCombiner.RuntimeData() {

                @Override
                public InputStream getDataStream() {
                    // `getChangesHtml` returns the copy cached in persistence if one exists,
                    // otherwise it fetches and caches it. On failure it returns a translated
                    // message rather than throwing. The bytes are UTF-8 to match the charset
                    // declared for this file.
                    return new FastByteArrayInputStream(updateChecker.getChangesHtml(true).getBytes(StandardCharsets.UTF_8));
                }
            });
            manager.register(CombinedFileDescription.class,
                             new CombinedFileDescription("remotegui", 103, "maintenance/updatecheckChanges.html", changesFile));

            FileCombiner.CombinedFile controller = new FileCombiner.CombinedFile("application/x-javascript; charset=utf-8",
                                                                                 new URL[0]);
            controller.add(getClass().getResource("maintenance/js/controller.js"));
            // Adds the plugin's translations to the script, so the controller can show the same
            // texts the server uses.
            controller.addMessages(I18N);
            manager.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", 104, "maintenance.js",
                                                                                        controller));

        }
    }

    @Override
    public void init(ServerPluginManager manager) {
        // Reads the installed version as both system and known version, then schedules with `now`
        // set to true. The first check runs at once, unless the configured interval is `NEVER`.
        updateChecker.start();
    }

    @Override
    public void reset() {
    }

    @Override
    public void restart() {
    }
}
