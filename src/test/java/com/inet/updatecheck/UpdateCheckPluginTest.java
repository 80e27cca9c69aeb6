/*
 * Registers a new plugin on the shared host manager with the maintenance plugin marked as loaded,
 * then checks what registerHelp and registerExtension leave there: the help id, the two handlers,
 * the extension and the three served files with their resources found.
 */
package com.inet.updatecheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.inet.file.CombinedFileDescription;
import com.inet.maintenance.api.MaintenanceExtension;
import com.inet.maintenance.api.MaintenanceHandler;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.ServerPluginManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The plugin's start, as the host calls it.
 */
public class UpdateCheckPluginTest {

    @Test
    public void registersHelpHandlersExtensionAndFiles() {
        ServerPluginManager spm = ServerPluginManager.getInstance();
        // Without this mark registerExtension registers no handler, extension or file, and the
        // lists below would be empty.
        spm.setPluginLoaded("maintenance");
        UpdateCheckPlugin plugin = new UpdateCheckPlugin();
        HelpProviderContainer help = new HelpProviderContainer();
        plugin.registerHelp(help);
        plugin.registerExtension(spm);

        assertEquals(9351, help.get("maintenance").get(0).getHelpId());
        // The expected lists follow the order in which registerExtension registers its handlers
        // and files.
        assertEquals(List.of("maintenance_getupdatecheckdata", "maintenance_setupdatecheckinterval"),
                spm.get(MaintenanceHandler.class).stream().map(MaintenanceHandler::getMethodName).collect(Collectors.toList()));
        MaintenanceExtension extension = spm.getSingleInstance(MaintenanceExtension.class);
        assertEquals("updatecheck", extension.getId());
        assertEquals(List.of("maintenance/updatecheck.html", "maintenance/updatecheckChanges.html", "maintenance.js"),
                spm.get(CombinedFileDescription.class).stream().map(CombinedFileDescription::getPath).collect(Collectors.toList()));
        // Class.getResource gives null for a resource it can't find, and CombinedFile.add keeps
        // that null in its URL list.
        for (CombinedFileDescription description : spm.get(CombinedFileDescription.class)) {
            // the page and the controller are found
            assertFalse(description.getFile().getUrls().contains(null), description.getPath());
        }
    }
}
