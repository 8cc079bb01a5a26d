package com.jalteren.sdk.transport;

import com.jalteren.sdk.ICancellable;

/**
 * A request built by {@link RequestFactory}, ready to be executed.
 */
public interface IJalterenRequest extends ICancellable {
    /**
     * Hands the request over for delivery.
     *
     * @return handle for cancelling the request.
     */
    public ICancellable execute();
}
