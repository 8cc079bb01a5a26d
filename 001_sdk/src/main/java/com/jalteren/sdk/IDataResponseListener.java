package com.jalteren.sdk;

/**
 * Data request response listener
 */
interface IDataResponseListener<T> {
    /**
     * Called when result is received
     * @param data resulting data
     */
    void onResult(T data);

    /**
     * Called in case of error
     * @param error error
     */
    void onError(Error error);
}
