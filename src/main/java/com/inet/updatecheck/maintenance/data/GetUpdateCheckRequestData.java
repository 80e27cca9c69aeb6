/*
 * JSON request body carrying one boolean flag, read through isForce.
 */
package com.inet.updatecheck.maintenance.data;

import com.inet.annotations.JsonData;

@JsonData
public class GetUpdateCheckRequestData
{
    private boolean force;

    public boolean isForce()
    {
        return force;
    }
}
