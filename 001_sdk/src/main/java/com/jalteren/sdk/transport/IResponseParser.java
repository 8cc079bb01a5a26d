package com.jalteren.sdk.transport;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.IEntity;

/**
 * Turns a network response into an entity.
 */
public interface IResponseParser<T extends IEntity> {
    /**
     * @param response raw response.
     * @return the parsed entity.
     * @throws VolleyError when the response can't be parsed or carries an error status.
     */
    public T parse(NetworkResponse response) throws VolleyError;
}
