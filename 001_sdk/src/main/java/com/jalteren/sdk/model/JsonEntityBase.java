/*
 * Holds the "statusId" and "statusText" fields that Gson fills from every JSON response;
 * subclasses add their payload fields. postParse does nothing here and is the hook subclasses
 * override to derive values after a successful parse.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the entities read from JSON responses: <code>{"statusId":0,"statusText":"OK", ...}</code>.
 */
public class JsonEntityBase implements IEntity {

    /**
     * Stays {@link Integer#MIN_VALUE} when the response carries no status.
     */
    @SerializedName("statusId")
    protected int statusId = Integer.MIN_VALUE;

    @SerializedName("statusText")
    protected String statusText;

    @Override
    public int getStatusId() {
        return this.statusId;
    }

    @Override
    public String getStatusText() {
        return this.statusText;
    }

    @Override
    public void postParse() {
    }
}
