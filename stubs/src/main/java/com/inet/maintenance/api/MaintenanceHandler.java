package com.inet.maintenance.api;

import com.inet.http.ClientMessageException;

import java.lang.reflect.ParameterizedType;

/**
 * Stand-in for the host server's maintenance handler: answers the maintenance web UI's calls of
 * its method name. The host reads the request of type REQUEST from JSON and sends back the
 * RESPONSE as JSON.
 *
 * @param <REQUEST> the request data type
 * @param <RESPONSE> the response data type
 */
public abstract class MaintenanceHandler<REQUEST, RESPONSE> {

    public abstract String getMethodName();

    public abstract Object invoke(Object request) throws ClientMessageException;

    /**
     * @return the REQUEST type of the handler's class
     */
    public Class<?> getRequestType() {
        return (Class<?>)((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
