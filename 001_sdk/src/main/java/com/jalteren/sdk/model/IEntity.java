package com.jalteren.sdk.model;

/**
 * A response entity with the JALTEREN status it was returned with.
 */
public interface IEntity {
    /**
     * @return 0 on success, {@link Integer#MIN_VALUE} when no status was parsed, else the error code.
     */
    public int getStatusId();

    /**
     * @return the status description returned by the server.
     */
    public String getStatusText();

    /**
     * Called once the entity has been parsed with a success status.
     */
    public void postParse();
}
