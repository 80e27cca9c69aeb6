package com.inet.updatecheck.maintenance.handler;

import com.inet.config.ConfigurationManager;
import com.inet.http.ClientMessageException;
import com.inet.maintenance.api.MaintenanceHandler;
import com.inet.updatecheck.UpdateCheckPlugin;
import com.inet.updatecheck.maintenance.data.SetUpdateCheckIntervalRequestData;
import com.inet.updatecheck.timer.UpdateChecker;

/**
 * MaintenanceHandler to set the update check intervall.
 */
public class SetUpdateCheckIntervalHandler extends MaintenanceHandler<SetUpdateCheckIntervalRequestData, Void> {
    private UpdateChecker updateChecker;

    /**
     * Create a new SetUpdateCheckIntervalHandler.
     *
     * @param updateChecker {@link UpdateChecker}
     */
    public SetUpdateCheckIntervalHandler(UpdateChecker updateChecker) {
        this.updateChecker = updateChecker;
    }

    /**
     * Sets the update check intervall.
     *
     * @param request {@link SetUpdateCheckIntervalRequestData}
     * @return null
     * @throws ClientMessageException thrown if setting the interval is not possible
     */
    public Void setUpdateCheckInterval(SetUpdateCheckIntervalRequestData request) throws ClientMessageException {
        // The configuration must be written first, because schedule reads the interval from it,
        // not from the request.
        ConfigurationManager.getInstance().getCurrent()
                .put(UpdateCheckPlugin.UPDATE_CHECK_INTERVALL, request.getInterval().toString());
        if (updateChecker != null) {
            // fastStart is false, so after a change the next check comes one full interval later;
            // choosing NEVER cancels the pending task without scheduling another.
            updateChecker.schedule(false);
        }
        return null;
    }

    @Override
    public String getMethodName() {
        return "maintenance_setupdatecheckinterval";
    }

    @Override
    public Object invoke(Object request) throws ClientMessageException {
        return setUpdateCheckInterval((SetUpdateCheckIntervalRequestData)request);
    }

}
