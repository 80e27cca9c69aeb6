/*
 * Answers the maintenance call `maintenance_getupdatecheckdata` with the shared checker's current
 * update data. `invoke` casts the generic request and passes it to `handle`. A forced request
 * first runs a full update check before the data is read.
 */
package com.inet.updatecheck.maintenance.handler;

import com.inet.http.ClientMessageException;
import com.inet.maintenance.api.MaintenanceHandler;
import com.inet.updatecheck.UpdateCheckPlugin;
import com.inet.updatecheck.maintenance.data.GetUpdateCheckRequestData;
import com.inet.updatecheck.maintenance.data.GetUpdateCheckResponseData;
import com.inet.updatecheck.timer.UpdateChecker;
import com.inet.updatecheck.timer.UpdateCheckTask;

public class UpdateCheckHandler extends MaintenanceHandler<GetUpdateCheckRequestData, GetUpdateCheckResponseData> {

    private UpdateChecker checker;

    public UpdateCheckHandler(UpdateChecker checker) {
        this.checker = checker;
    }

    public GetUpdateCheckResponseData handle(GetUpdateCheckRequestData request) throws ClientMessageException {
        if (checker != null) {
            if (request.isForce()) {
                // Called directly rather than scheduled, so the request waits for the network
                // check and the returned data includes its result.
                new UpdateCheckTask(checker).run();
            }
            return checker.getResponseData();
        }
        // Reached only if the handler was built without a checker.
        throw new ClientMessageException(UpdateCheckPlugin.I18N.getMsg("maintenance.updatecheck.notyetready"));
    }

    @Override
    public String getMethodName() {
        return "maintenance_getupdatecheckdata";
    }

    @Override
    public Object invoke(Object object) throws ClientMessageException {
        // Any object that is not a `GetUpdateCheckRequestData` fails on this cast.
        return handle((GetUpdateCheckRequestData)object);
    }
}
