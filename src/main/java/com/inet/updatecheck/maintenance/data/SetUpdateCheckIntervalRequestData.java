/*
 * JSON request body holding an interval name as text, turned into an UpdateCheckInterval constant
 * on each read.
 */
package com.inet.updatecheck.maintenance.data;

import com.inet.annotations.JsonData;
import com.inet.updatecheck.UpdateCheckPlugin;

@JsonData
public class SetUpdateCheckIntervalRequestData
{
    private String interval;

    public UpdateCheckPlugin.UpdateCheckInterval getInterval()
    {
        // valueOf throws if the name is null or matches no constant exactly.
        return UpdateCheckPlugin.UpdateCheckInterval.valueOf( this.interval );
    }
}
