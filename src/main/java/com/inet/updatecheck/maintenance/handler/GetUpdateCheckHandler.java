package com.inet.updatecheck.maintenance.handler;

import com.inet.http.ClientMessageException;
import com.inet.maintenance.api.MaintenanceHandler;
import com.inet.updatecheck.UpdateCheckPlugin;
import com.inet.updatecheck.maintenance.data.GetUpdateCheckRequestData;
import com.inet.updatecheck.maintenance.data.GetUpdateCheckResponseData;
import com.inet.updatecheck.timer.UpdateChecker;
import com.inet.updatecheck.timer.UpdateCheckTask;

/**
 * MaintenanceHandler for getting the update-check results from the server.
 *
 */
public class GetUpdateCheckHandler extends MaintenanceHandler<GetUpdateCheckRequestData, GetUpdateCheckResponseData> {

    private UpdateChecker updateChecker;

    /**
     * Create a new GetUpdateCheckHandler.
     *
     * @param updateChecker {@link UpdateChecker}
     */
    public GetUpdateCheckHandler(UpdateChecker updateChecker) {
        this.updateChecker = updateChecker;
    }

    /**
     * Returns the data of the last update check.
     *
     * @param request the given {@link GetUpdateCheckRequestData}
     * @return the data of the last update check
     * @throws ClientMessageException when something goes wrong
     */
    public GetUpdateCheckResponseData getUpdateCheckData(GetUpdateCheckRequestData request)
            throws ClientMessageException {
        if (updateChecker != null) {
            // A forced check runs the task synchronously on the request thread, so the returned
            // data already includes its result; the call blocks while the server is contacted.
            if (request.isForce()) {
                new UpdateCheckTask(updateChecker).run();
            }
            return updateChecker.getResponseData();
        }
        // Reached only if no checker was supplied at construction.
        throw new ClientMessageException(UpdateCheckPlugin.I18N.getMsg("maintenance.updatecheck.notyetready"));
    }

    @Override
    public String getMethodName() {
        return "maintenance_getupdatecheckdata";
    }

    @Override
    public Object invoke(Object request) throws ClientMessageException {
        return getUpdateCheckData((GetUpdateCheckRequestData)request);
    }
}
