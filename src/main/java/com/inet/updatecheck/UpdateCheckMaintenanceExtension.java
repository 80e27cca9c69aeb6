/*
 * Registers the update-check page with the maintenance module by giving its id, localized title,
 * HTML page path and help key; only the title is computed at call time.
 */
package com.inet.updatecheck;

import com.inet.maintenance.api.MaintenanceExtension;

public class UpdateCheckMaintenanceExtension implements MaintenanceExtension
{

    @Override
    public String getId()
    {
        return "updatecheck";
    }

    @Override
    public String getName()
    {
        return UpdateCheckPlugin.I18N.getMsg("maintenance.updatecheck.title");
    }

    @Override
    public String getHtmlPage()
    {
        return "weblib/maintenance/updatecheck.html";
    }

    @Override
    public String getHelpKey()
    {
        return "maintenance.updatecheck";
    }

}
